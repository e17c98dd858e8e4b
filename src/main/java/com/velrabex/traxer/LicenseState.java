/*
 * License states, stored by name in preferences through LicenseModel.
 */
package com.velrabex.traxer;

public enum LicenseState {
    TrialActive,
    TrialExpired,
    Purchased
}
