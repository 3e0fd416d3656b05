/*
 * Represents one Optimize test: its factors, conversion events, identifiers and an absolute
 * expiration time. testWithDictionary turns a server response object into a test, building factors
 * from body.factors through initializeFactorsList and conversions through generateConversionsList.
 * It also reads ids from params and a cache lifetime from preScript, and saves cookies and the
 * visitor id as side effects. saveToDatabase writes the test row, assigns identifier and saves the
 * factors and conversions under it. linkFactorsWithDatabase later reloads factors by that
 * identifier, and isReady reports whether every factor is ready.
 */
package com.calnenix.mobile.analytics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WTOptTest {
	/**
	 * 1.2096E9 ms is 14 days, used when preScript gives no positive cacheLifetime.
	 */
	protected static final double WTDefaultCacheLifetimeInMilliSec = 1.2096E9d;
	/**
	 * Operation codes are read from each factor entry's operation field, and only 0, 3 and 4 build
	 * a factor in initializeFactorsList.
	 */
	protected static final int WTFactorOperationTypeAction = 5;
	protected static final int WTFactorOperationTypeInPage = 1;
	protected static final int WTFactorOperationTypeInPageWithScript = 2;
	protected static final int WTFactorOperationTypeRedirect = 4;
	protected static final int WTFactorOperationTypeRegular = 0;
	protected static final int WTFactorOperationTypeScriptOnly = 3;
	protected List<WTOptConversion> conversions;
	protected long identifier;
	protected List<WTOptFactor> factors;
	/**
	 * Set by testWithDictionary to the current epoch milliseconds plus the cache lifetime.
	 */
	protected double expiration;
	protected int experimentId;
	protected String guid;
	protected int projectId;
	protected long projectIdentifier;
	protected String projectLocation;
	protected WTOptProject project;
	protected String projectTypeId;
	protected String personalizedId;
	protected int testId;
	protected String testAlias;
	/**
	 * The protected constructor and the two-argument testWithDictionary both use current.
	 */
	String cacheStatus;

	/**
	 * Each constant carries a fixed index returned by value().
	 */
	protected enum WTTestColumn {
		WTTestColumnIdentifier(0),
		WTTestColumnGuid(1),
		WTTestColumnProjectIdentifier(2),
		WTTestColumnProjectTypeId(3),
		WTTestColumnTestId(4),
		WTTestColumnExperimentId(5),
		WTTestColumnTestAlias(6),
		WTTestColumnExpiration(7),
		WTTestColumnProjectLocation(8),
		WTTestColumnProjectId(9),
		WTTestColumnPersonalizedId(10);

		private int _value;

		WTTestColumn(int value) {
			this._value = value;
		}

		protected int value() {
			return this._value;
		}
	}

	/**
	 * Leaves factors and conversions null and sets cacheStatus to current.
	 */
	protected WTOptTest(long projectIdentifier, long identifier, String guid, String projectLocation, int experimentId, int testId, String testAlias, int projectId, String projectTypeId, String personalizedId, double expiration) {
		this.projectIdentifier = projectIdentifier;
		this.identifier = identifier;
		this.guid = guid;
		this.projectLocation = projectLocation;
		this.experimentId = experimentId;
		this.testId = testId;
		this.testAlias = testAlias;
		this.projectId = projectId;
		this.projectTypeId = projectTypeId;
		this.personalizedId = personalizedId;
		this.expiration = expiration;
		this.cacheStatus = "current";
	}

	WTOptTest(long projectIdentifier, long identifier, String guid, String projectLocation, int experimentId, int testId, String testAlias, int projectId, String projectTypeId, String personalizedId, double expiration, String cacheStatus) {
		this.projectIdentifier = projectIdentifier;
		this.identifier = identifier;
		this.guid = guid;
		this.projectLocation = projectLocation;
		this.experimentId = experimentId;
		this.testId = testId;
		this.projectId = projectId;
		this.testAlias = testAlias;
		this.projectTypeId = projectTypeId;
		this.personalizedId = personalizedId;
		this.expiration = expiration;
		this.cacheStatus = cacheStatus;
	}

	/**
	 * Used by testWithDictionary, where numeric fields stay 0 and object fields stay null until
	 * parsed values fill them.
	 */
	protected WTOptTest() {
	}

	/**
	 * Returns null if body is missing or not an object, or if factors is not an array. It also
	 * returns null if a factor entry lacks a value or name string, a factor value is not a valid
	 * array or has the wrong type, params carries systemUID with no session, or cookies cannot be
	 * saved. Missing optional keys just leave fields at their defaults.
	 */
	static WTOptTest testWithDictionary(JSONObject dictionary, String forURL, String cacheStatus) {
		JSONArray factors;
		JSONObject conversions;
		JSONObject body;
		JSONObject params;
		Iterator<String> iterator;
		WTOptTest reallyTest = new WTOptTest();
		List<WTOptFactor> collectedFactors = new ArrayList<>();
		try {
			body = dictionary.getJSONObject("body");
			params = null;
			if (dictionary.has("params")) {
				params = dictionary.getJSONObject("params");
			}
			if (body.has("factors")) {
				factors = body.getJSONArray("factors");

				// An empty factors array is treated like a missing one, giving the test an empty
				// factor list.
				if ("[]".equals(body.getString("factors"))) {
					WTCoreLog.d("testWithDictionary, factor is []");
					factors = null;
				}
			} else {
				factors = null;
			}
			if (body.has("conversionEvents")) {
				// An empty array "[]" is dropped before conversionEvents is read as an object.
				if (body.getString("conversionEvents").equals("[]")) {
					WTCoreLog.d("testWithDictionary, conversion is []");
					conversions = null;
				} else {
					conversions = body.getJSONObject("conversionEvents");
				}
			} else {
				conversions = null;
			}
			if (factors != null) {
				for (int i = 0; i < factors.length(); i++) {
					JSONObject temp2 = factors.getJSONObject(i);
					// Each factor's value is a JSON array encoded as a string. For example,
					// [{"k1":{...}}] with operation 0 yields one multivariate factor for key k1.
					// An empty value is logged and skipped.
					String value = temp2.getString("value");
					String name = temp2.getString("name");
					if (value == null || value.length() == 0) {
						WTCoreLog.d("testWithDictionary, " + name + " factor value is null");
					} else {
						ArrayList<WTOptFactor> initializedFactors = initializeFactorsList(temp2, new JSONArray(value), cacheStatus);
						// A null result, from a JSONException inside initializeFactorsList, adds
						// nothing rather than failing the test.
						if (initializedFactors != null && !initializedFactors.isEmpty()) {
							collectedFactors.addAll(initializedFactors);
						}
					}
				}
			}
		} catch (Exception exc) {
			WTCoreLog.e("testWithDictionary, Failed to parse test JSONObject:", exc);
			return null;
		}
		// From here factors is always a non-null list, possibly empty.
		reallyTest.factors = collectedFactors;
		if (conversions != null) {
			iterator = conversions.keys();
		} else {
			iterator = null;
		}
		// Without conversionEvents, the conversions field stays null.
		if (iterator != null) {
			reallyTest.conversions = generateConversionsList(iterator, conversions);
		}
		double cacheLifetimeInMilliSecs = WTDefaultCacheLifetimeInMilliSec;
		try {
			// params fields are read only when guid is present. r_runID fills testId and r_testID
			// fills projectId.
			if (params != null && params.has("guid")) {
				if (params.has("guid")) {
					reallyTest.guid = params.getString("guid");
				}
				if (params.has("r_type")) {
					reallyTest.projectTypeId = params.getString("r_type");
				}
				if (params.has("r_personalizedID")) {
					reallyTest.personalizedId = params.getString("r_personalizedID");
				}
				if (params.has("r_runID")) {
					reallyTest.testId = params.getInt("r_runID");
				}
				if (params.has("r_testID")) {
					reallyTest.projectId = params.getInt("r_testID");
				}
				if (params.has("r_experimentID")) {
					reallyTest.experimentId = params.getInt("r_experimentID");
				}
				if (params.has("testAlias")) {
					reallyTest.testAlias = params.getString("testAlias");
				}
				// A systemUID replaces the session's visitor id, and without a session the whole
				// test is rejected.
				if (params.has("systemUID")) {
					WTDataCollector collector = WTDataCollector.getInstance();
					collector.getSession();
					if (collector.getSession() == null) {
						WTCoreLog.d("Session is null");
						return null;
					}
					collector.getSession().setVisitorId(params.getString("systemUID"));
				}
			}

			Object temp1 = null;
			// preScript may be a JSON object or a string holding one. A positive cacheLifetime in
			// either overrides the default, and a parse error there is logged and keeps the
			// default.
			if (body.has("preScript")) {
				temp1 = body.get("preScript");
			}
			if (temp1 != null && (temp1 instanceof JSONObject)) {
				try {
					JSONObject temp3 = (JSONObject) temp1;
					if (0.0 < temp3.getDouble("cacheLifetime")) {
						cacheLifetimeInMilliSecs = temp3.getDouble("cacheLifetime");
					}
				} catch (Exception exc2) {
					WTCoreLog.e("Error building JSONObject prescript", exc2);
				}
			} else if (temp1 != null) {
				try {
					String temp;
					if (temp1 instanceof String) {
						temp = (String) temp1;
					} else {
						temp = null;
					}
					if (temp != null && temp.startsWith("{")) {
						JSONObject temp4 = new JSONObject(temp);
						if (temp4.has("cacheLifetime") && 0.0 < temp4.getDouble("cacheLifetime")) {
							cacheLifetimeInMilliSecs = temp4.getDouble("cacheLifetime");
						}
					}
				} catch (Exception exc2) {
					WTCoreLog.e("Error building JSONObject prescript", exc2);
				}
			}
			// The lifetime is at least the configured tests-update timeout. For example, with
			// cacheLifetime 60000 and a timeout setting of 300000, expiration is now plus 300000
			// ms.
			double cacheLifetimeInMilliSecs2 = Math.max(cacheLifetimeInMilliSecs, ((Double) WTCoreConfigSetting.OPTIMIZE_TESTS_UPDATE_TIMEOUT_MILLISECONDS.getParsedValue()).doubleValue());
			reallyTest.expiration = ((double) System.currentTimeMillis()) + cacheLifetimeInMilliSecs2;
		} catch (Exception exc3) {
			WTCoreLog.e("testWithDictionary, Failed to parse test(instanceof) JSONObject:", exc3);
			return null;
		}
		// A null forURL leaves projectLocation null.
		if (forURL != null) {
			reallyTest.projectLocation = forURL;
		}
		try {
			if (body.has("cookies")) {
				JSONObject cookies = body.getJSONObject("cookies");
				WTOptimizeManager manager = WTOptimizeManager.sharedManager();
				// Cookies are saved under the test alias, which is null when params lacked
				// testAlias.
				manager.getStore().saveCookies(cookies, reallyTest.testAlias);
			}
		} catch (Exception exc4) {
			WTCoreLog.e("testWithDictionary, Failed to parse test(dictionary) JSONObject:" + exc4.getMessage());
			return null;
		}
		reallyTest.cacheStatus = cacheStatus;
		return reallyTest;
	}

	protected static WTOptTest testWithDictionary(JSONObject dictionary, String forURL) {
		return testWithDictionary(dictionary, forURL, "current");
	}

	protected void linkFactorsWithDatabase(WTOptDatabase database) {
		linkFactorsWithDatabase(database, "current");
	}

	/**
	 * Replaces factors with the rows stored for this identifier and cacheStatus, and points each
	 * factor back at this test. identifier must already be set, for example by saveToDatabase.
	 */
	void linkFactorsWithDatabase(WTOptDatabase database, String cacheStatus) {
		this.factors = database.getFactorForTestIdentifier(this.identifier, cacheStatus);
		Iterator<WTOptFactor> it = this.factors.iterator();
		while (it.hasNext()) {
			WTOptFactor factor = it.next();
			factor.test = this;
		}
	}

	/**
	 * Matches an existing row by guid first, then by testId, both within this cacheStatus. A match
	 * is updated in place and keeps its identifier; otherwise a new row is inserted.
	 */
	protected void saveToDatabase(WTOptDatabase database) {
		WTOptTest existingTest = database.getTestForGuid(this.guid, this.cacheStatus);
		if (existingTest == null) {
			existingTest = database.getTestForTestId(this.testId, this.cacheStatus);
		}
		if (existingTest == null) {
			database.insertTests(this.guid, this.projectIdentifier, this.testId, this.experimentId, this.projectTypeId, this.projectId, this.testAlias, this.expiration, this.projectLocation, this.personalizedId, this.cacheStatus);
			// The new row's id is read back as the largest identifier in the tests table, which
			// relies on the insert producing the highest id.
			this.identifier = database.getTestsMaxIdentifier();
		} else {
			this.identifier = existingTest.identifier;
			database.updateTests(this.guid, this.projectIdentifier, this.testId, this.experimentId, this.projectTypeId, this.projectId, this.testAlias, this.expiration, this.projectLocation, this.personalizedId, this.identifier, this.cacheStatus);
		}
		// Factors are saved after the test so they can carry its identifier. factors must be
		// non-null here, which testWithDictionary ensures.
		for (WTOptFactor factor : this.factors) {
			factor.testIdentifier = this.identifier;
			factor.cacheStatus = this.cacheStatus;
			factor.saveToDatabase(database);
		}
		if (this.conversions != null) {
			for (WTOptConversion conversion : this.conversions) {
				conversion.saveToDatabase(database);
			}
		}
	}

	/**
	 * Null factors count as not ready, while an empty list counts as ready.
	 */
	protected boolean isReady() {
		if (this.factors == null) {
			return false;
		}
		Iterator<WTOptFactor> it = this.factors.iterator();
		while (it.hasNext()) {
			WTOptFactor factor = it.next();
			if (!factor.isReady()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the first factor whose identifier equals the argument, or null. factorIdentifier and
	 * factors must be non-null.
	 */
	public WTOptFactor factorForIdentifier(String factorIdentifier) {
		for (int i = 0; i < this.factors.size(); i++) {
			WTOptFactor item = this.factors.get(i);
			if (factorIdentifier.equals(item.identifier)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Reads the operation from the enclosing factor entry, so every element of jsonFactors gets
	 * the same factor kind. Only the first key that each element's iterator yields is used. A
	 * value of an unexpected type throws ClassCastException, which is not caught here and fails
	 * the whole testWithDictionary call, while a JSONException returns null instead.
	 */
	private static ArrayList<WTOptFactor> initializeFactorsList(JSONObject test, JSONArray jsonFactors, String cacheStatus) {
		WTOptFactor factor;
		ArrayList<WTOptFactor> result = new ArrayList<>();
		try {
			for (int index = 0; index < jsonFactors.length(); index++) {
				JSONObject jSONFactor = jsonFactors.getJSONObject(index);
				Iterator<String> keys = jSONFactor.keys();
				if (keys.hasNext()) {
					String key = keys.next();
					Object jSONObject = jSONFactor.get(key);
					int operation = test.getInt("operation");
					switch (operation) {
						case WTFactorOperationTypeRegular /* 0 */:
							factor = new WTOptMultivariateFactor((JSONObject) jSONObject, test.getString("name"), key, cacheStatus);
							break;
						case WTFactorOperationTypeInPage /* 1 */:
						case WTFactorOperationTypeInPageWithScript /* 2 */:
						default:
							factor = null;
							break;
						case WTFactorOperationTypeScriptOnly /* 3 */:
							// Script-only values may be an Integer or a String, and any other type
							// fails the cast.
							if (jSONObject instanceof Integer) {
								factor = new WTOptSwitchingFactor((Integer) jSONObject, test.getString("name"), key);
							} else {
								factor = new WTOptSwitchingFactor((String) jSONObject, test.getString("name"), key);
							}
							break;
						case WTFactorOperationTypeRedirect /* 4 */:
							factor = new WTOptImageFactor((String) jSONObject, test.getString("name"), key, cacheStatus);
							break;
						case WTFactorOperationTypeAction /* 5 */:
							factor = null;
							break;
					}
					if (factor != null) {
						result.add(factor);
					}
				}
			}
			return result;
		} catch (JSONException exc) {
			WTCoreLog.e("initializeFactorsList, Failed to parse test JSONObject:", exc);
			return null;
		}
	}

	/**
	 * Builds one conversion for each key whose value is a JSONObject and skips other values. A
	 * JSONException returns null, leaving the test's conversions null.
	 */
	static List<WTOptConversion> generateConversionsList(Iterator<String> keys, JSONObject conversions) {
		String key;
		ArrayList<WTOptConversion> returnList = new ArrayList<>();
		try {
			while (keys.hasNext()) {
				key = keys.next();
				if (conversions.get(key) instanceof JSONObject) {
					returnList.add(new WTOptConversion((JSONObject) conversions.get(key), key));
				}
			}
			return returnList;
		} catch (JSONException exc) {
			WTCoreLog.e("testWithDictionary, Failed to parse test JSONObject for conversions:", exc);
			return null;
		}
	}
}
