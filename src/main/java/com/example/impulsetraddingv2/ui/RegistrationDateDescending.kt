package com.example.impulsetraddingv2.ui

import com.example.impulsetraddingv2.data.UserAccount
import kotlin.comparisons.compareValues

/** Orders accounts from the newest registration to the oldest. */
class RegistrationDateDescending : Comparator<UserAccount> {
    override fun compare(a: UserAccount, b: UserAccount): Int {
        // Arguments are swapped for descending order; compareValues ranks null below non-null, so
        // null dates sort last.
        return compareValues(b.registrationDate, a.registrationDate)
    }
}
