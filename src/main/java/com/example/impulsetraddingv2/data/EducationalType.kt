/*
 * Lists the two kinds an educational item's type string can name.
 */
package com.example.impulsetraddingv2.data

enum class EducationalType { VIDEO, PDF }
