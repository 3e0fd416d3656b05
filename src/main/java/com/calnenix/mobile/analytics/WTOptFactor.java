/*
 * Base for optimize factors. It holds a raw value with its identifier, wtIdentifier, test id and
 * cache status, and saves them through WTOptDatabase.saveFactorsToDB under the concrete subclass's
 * simple name. As an Observable it pushes config changes to registered observers. Subclasses
 * decide when the factor is ready.
 */
package com.calnenix.mobile.analytics;

import java.util.Observable;

import org.json.JSONObject;

abstract class WTOptFactor extends Observable {

    Object rawValue;
    protected String identifier;
    protected String wtIdentifier;
    /**
     * Stored with the row; image factors set it to "current" unless given another status.
     */
    String cacheStatus;
    protected long testIdentifier;
    protected WTOptTest test;
    protected WTOptFactor(Object rawValue, String identifier, String wtIdentifier) {
        this.identifier = identifier;
        this.wtIdentifier = wtIdentifier;
        this.rawValue = rawValue;
    }


    protected WTOptFactor() {
        this.wtIdentifier = null;
        this.identifier = null;
        this.rawValue = null;
    }

    public Object getRawValue() {
        // Once a test is attached, the raw value is hidden and null is returned.
        return (test == null) ? rawValue : null;
    }

    protected abstract boolean isReady();

    protected void saveToDatabase(WTOptDatabase database) {
        // Checked in order rawValue, identifier, wtIdentifier; the first missing one is logged and
        // nothing is saved.
        if (rawValue == null)
        {
            WTCoreLog.e("Failed to save empty raw value to database");
            return;
        }

        if (identifier == null)
        {
            WTCoreLog.e("Failed to save factor to database, factors must have an identifier");
            return;
        }

        if (wtIdentifier == null)
        {
            WTCoreLog.e( "Failed to save factor to database, factors must have an wtIdentifier");
            return;
        }

        // Data to be saved into the DB
        byte[] value = null;

        // Only JSONObject, Integer and String are turned into bytes, each from its string form in
        // the platform default charset; any other type leaves value null, and that null is passed
        // on.
        if (rawValue instanceof JSONObject) {
            value = ((JSONObject)rawValue).toString().getBytes();
        } else if (rawValue instanceof Integer) {
            String intToString = String.valueOf(rawValue);
            value = intToString.getBytes();
        } else if (rawValue instanceof String) {
            value = ((String)rawValue).getBytes();
        }

        // The factor type column gets the subclass name, for example "WTOptImageFactor".
        database.saveFactorsToDB(this.getClass().getSimpleName(), value, testIdentifier, identifier, wtIdentifier, cacheStatus);
    }

    public JSONObject getJSONrawValue() {
        JSONObject json = null;
        try {
            // A rawValue that is not a JSONObject throws ClassCastException, which is caught so
            // null is returned; a null rawValue also yields null.
            json = (JSONObject) this.rawValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    protected void notifyConfigChange(Object configData) // Notify any observers that this factor has changed
    {
        // Observable delivers nothing unless the changed flag is set first.
        setChanged();
        notifyObservers(configData);
        clearChanged();
    }

    /**
     * Position of each column in a factor row; value() gives the index.
     */
    protected enum WTFactorColumn {
        WTFactorColumnIdentifier(0),
        WTFactorColumnFactorType(1),
        WTFactorColumnRawValue(2),
        WTFactorColumnTestIdentifier(3),
        WTFactorColumnFactorIdentifier(4),
        WTFactorColumnWtIdentifier(5);
        private int _value;
        WTFactorColumn(int Value) {
            this._value = Value;
        }
        public int value() {
            return _value;
        }
    }
}
