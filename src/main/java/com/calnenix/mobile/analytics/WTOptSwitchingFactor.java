package com.calnenix.mobile.analytics;

/**
 * WTOptSwitchingFactor class handles integration with alternative switching test.
 */
public class WTOptSwitchingFactor extends WTOptFactor {

    /**
     * The currently selected test value.
     */
    protected int selectedOption;

    // ---------------------------------------------------------------------------------
    // Initialization
    // ---------------------------------------------------------------------------------

    /**
     * Create a switching factor from a value.
     *
     * @param factorValue
     *            The integer value.
     * @param factorID
     *            The assigned factor identifier.
     * @param wtID
     *            The WT.ti identifier.
     */
    protected WTOptSwitchingFactor(Integer factorValue, String factorID, String wtID) {
        identifier = factorID;
        wtIdentifier = wtID;
        rawValue = factorValue;
    }

    /**
     * Create a switching factor from a value.
     *
     * @param factorValue
     *            The string representing the value of the switching test integer.
     * @param factorID
     *            The assigned factor identifier.
     * @param wtID
     *            The WT.ti identifier.
     */
    protected WTOptSwitchingFactor(String factorValue, String factorID, String wtID) {
        identifier = factorID;
        wtIdentifier = wtID;
        // Throws NumberFormatException if factorValue is not a decimal integer.
        rawValue = Integer.valueOf(factorValue);
    }


    /**
     * Instantiate a new switching factor and broadcast the ready notification.
     *
     * @param factorValue
     *            The integer value.
     * @param identifier
     *            The assigned factor identifier.
     * @param testIdentifier
     *            The test identifier.
     * @param wtIdentifier
     *            The WT.ti identifier.
     */
    protected WTOptSwitchingFactor(Integer factorValue, String identifier, long testIdentifier, String wtIdentifier) {
        // Unlike the other constructors, this one also sets the test identifier and posts
        // "WTFactorIsReady" from inside the constructor, before any subclass setup has run.
        this.identifier = identifier;
        this.rawValue = factorValue;
        this.testIdentifier = testIdentifier;
        this.wtIdentifier = wtIdentifier;

        WTOptimizeManager.sharedManager().postNotification("WTFactorIsReady", this);
    }


    // ---------------------------------------------------------------------------------
    // Value Interface
    // ---------------------------------------------------------------------------------


    /**
     * Get the selected option if an integer is set.
     *
     * @return The selected option or -1.
     */
    public int selectedOption() {
        // -1 is used when rawValue holds anything other than an Integer, including null.
        if ((rawValue instanceof Integer)) {
            return ((Integer) rawValue).intValue();
        }

        return -1;
    }

    @Override
    public boolean isReady() {
        return true;
    }

}
