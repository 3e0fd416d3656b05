/*
 * Groups optimize tests under one project and moves them between the service, the database and
 * memory. projectWithResponse decodes a response that is either one JSON object or a JSON array of
 * objects, turns each object into a test through WTOptTest.testWithDictionary, and returns null
 * when the body can't be classified or parsed. linkTestsWithDatabase reloads the tests for this
 * project's identifier. saveToDatabase resolves the identifier first and only then saves each test
 * under it.
 */
package com.calnenix.mobile.analytics;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class organizes the tests by the domain to which they belong.
 *
 */
class WTOptProject {

  protected long domainId;
  protected long identifier;
  protected double lastUpdated;
  protected List<WTOptTest> tests = new ArrayList<WTOptTest>();
  /**
   * Set to "current" by the three-argument constructor and by projectWithResponse's two-argument
   * form; the no-argument constructor leaves it null until projectWithResponse assigns it.
   */
  String cacheStatus;

  /**
   * Creates an empty instance of this project.
   */
  protected WTOptProject() {

  }

  protected WTOptProject(long domainId, long identifier, double lastUpdated) {
    this.domainId = domainId;
    this.identifier = identifier;
    this.lastUpdated = lastUpdated;
    this.cacheStatus = "current";
  }

  WTOptProject(long domainId, long identifier, double lastUpdated, String cacheStatus) {
    this.domainId = domainId;
    this.identifier = identifier;
    this.lastUpdated = lastUpdated;
    this.cacheStatus = cacheStatus;
  }

  protected void setDomainId(long domainId) {
    this.domainId = domainId;
  }

  /**
   * Column indexes of the project table.
   *
   */
  protected enum WTProjectColumn {
    /**
     * Each constant carries its column index, read through value().
     */
    WTProjectColumnIdentifier(0),
    WTProjectColumnDomainId(1);

    private int value;

    WTProjectColumn(int value) {
      this.value = value;
    }

    protected int value() {
      return value;
    }
  }

  private static final int PROJECT_JSON_TYPE_UNKNOWN = 0;
  private static final int PROJECT_JSON_TYPE_DICTIONARY = 1;
  private static final int PROJECT_JSON_TYPE_ARRAY = 2;

  /**
   * Looks only at the first character, with no trimming, so "[{...}]" gives ARRAY, "{...}" gives
   * DICTIONARY, and " {...}" with a leading space gives UNKNOWN; null or empty text also gives
   * UNKNOWN.
   */
  private static int getJSONType(String jsonString) {
    if (TextUtils.isEmpty(jsonString)) return PROJECT_JSON_TYPE_UNKNOWN;

    String prefix = jsonString.substring(0, 1);
    char firstCharacter = prefix.toCharArray()[0];

    if ( firstCharacter == '{')  return (PROJECT_JSON_TYPE_DICTIONARY);
    if ( firstCharacter == '[')  return (PROJECT_JSON_TYPE_ARRAY);

    return (PROJECT_JSON_TYPE_UNKNOWN);
  }

  /**
   * Creates an instance of this project with the associated tests.
   *
   * @param responseData
   *        The project data passed from the service.
   * @return The created project instance.
   */
  static WTOptProject projectWithResponse(byte[] responseData, String context, String cacheStatus) {

    // Decoded with the platform default charset.
    String jsonString = new String(responseData);
    int jsonType = getJSONType(jsonString);
    if ( jsonType == PROJECT_JSON_TYPE_UNKNOWN) {
      WTCoreLog.e("projectWithResponse, Failed to parse project json" );
      return null;
    }

    List<WTOptTest> tempTests = new ArrayList<WTOptTest>();
    // Only tests and cacheStatus are filled in, so domainId and identifier stay 0 unless set
    // later, for example through setDomainId.
    WTOptProject project = new WTOptProject();

    if (jsonType == PROJECT_JSON_TYPE_DICTIONARY) {
      JSONObject instanceJSON;
      try {
        instanceJSON = new JSONObject(new String(responseData));
      }
      catch (Exception ex) {
        WTCoreLog.e("projectWithResponse, Failed to parse project JSONObject:" + ex.getMessage());
        return (null);
      }

      WTOptTest test = WTOptTest.testWithDictionary(instanceJSON, context, cacheStatus);
      // A test that testWithDictionary returns as null is dropped rather than failing the project.
      if (test != null) tempTests.add(test);

    }
    else if (jsonType == PROJECT_JSON_TYPE_ARRAY) {
      JSONArray instanceListJSON = null;
      try {
        instanceListJSON = new JSONArray(new String(responseData));
        // One element that isn't an object throws, and the whole project is discarded, even if
        // earlier tests parsed.
        for (int i = 0; i < instanceListJSON.length(); i++) {

          WTOptTest test = WTOptTest.testWithDictionary(instanceListJSON.getJSONObject(i), context, cacheStatus);
          if (test != null) tempTests.add(test);
        }
      }
      catch (Exception ex) {
        WTCoreLog.e("projectWithResponse, Failed to parse project JSONArray:" + ex.getMessage());
        return (null);
      }

    }

    // Assigned only after all parsing succeeded, so a failure never returns a partly built
    // project.
    project.tests = tempTests;
    project.cacheStatus = cacheStatus;

    return project;
  }

  protected static WTOptProject projectWithResponse(byte[] responseData, String context) {
    return projectWithResponse(responseData, context, "current");
  }

  void linkTestsWithDatabase(WTOptDatabase db) {
    // Replaces the in-memory tests and points each one back to this project.
    this.tests = db.getTestForProjectiIdentifier(this.identifier);
    for (WTOptTest test : tests) {
      test.project = this;
    }
  }

  /**
   * Inserts the project into the database if needed and saves its tests.
   *
   * @param db
   *        a reference to {@link WTOptDatabase} object to save information about test
   */
  protected void saveToDatabase(WTOptDatabase db) {
    // If no "temp" project exists for this domain, a row is inserted and the highest project
    // identifier is taken as the new one.
    WTOptProject resultProject = db.getProjectsForDomainIdentifier(domainId, "temp");
    if (resultProject == null) {
      db.insertProject(domainId, cacheStatus);
      identifier = db.getProjectsMaxIdentifier();
    }
    else {
      identifier = resultProject.identifier;
    }

    // Each test takes the resolved identifier and this project's cacheStatus, so tests must be
    // saved after the lookup above.
    for (WTOptTest test : tests) {
      test.projectIdentifier = identifier;
      test.cacheStatus = cacheStatus;
      test.saveToDatabase(db);
    }
  }

}
