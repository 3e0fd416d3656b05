/*
 * Checks the static grading and naming rules of ScoreBasicReport and how a ScoreReport is filled
 * from JSON. A grade comes either from a fixed percentage scale of the full mark or from a sheet's
 * own level list. Subject and exam names must turn into codes and back. A sheet may be read with
 * its basic fields at top level or nested under reportInfo, and isDataIntegrity then judges it.
 */
package com.welnoto.ischool.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welnoto.ischool.AppTest;
import com.welnoto.ischool.model.ScoreBasicReport;
import com.welnoto.ischool.model.ScoreReport;
import com.welnoto.ischool.net.json.JsonMappingManager;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The rules the score screens grade, name and read sheets by. */
public class ScoreRulesTest extends AppTest {
    /**
     * Five levels from A down to F, where a max of -1 leaves the top open and a min of -1 leaves
     * the bottom open; neighbours share their bounds, so 90 and 80 each sit in two levels.
     */
    private static final String LEVELS = "[{name:'A',min:90,max:-1},{name:'B',min:80,max:90},"
            + "{name:'C',min:70,max:80},{name:'D',min:60,max:70},{name:'F',min:-1,max:60}]";

    @Test
    public void theFullMarkGradesByNinetyEightySeventySixtyPercent() {
        // With a full mark of 150, 135 is exactly 90% and gives A, 134.5 is about 89.7% and drops
        // to B, and 89.5 is about 59.7% and falls below the 60% D line.
        assertEquals("A", ScoreBasicReport.getScoreName(150, 135));
        assertEquals("B", ScoreBasicReport.getScoreName(150, 134.5));
        assertEquals("B", ScoreBasicReport.getScoreName(150, 120));
        assertEquals("C", ScoreBasicReport.getScoreName(150, 105));
        assertEquals("D", ScoreBasicReport.getScoreName(150, 90));
        assertEquals("F", ScoreBasicReport.getScoreName(150, 89.5));
    }

    @Test
    public void aSheetsLevelsGradeByTheFirstThatHoldsTheScore() {
        // The helper parses levelDef into reportInfo.levels in the order given, which is the order
        // in which grading tries them.
        List<ScoreBasicReport.ScoreLevel> levels = report("{id:1,name:'x',maxScore:100,levelDef:" + LEVELS + "}").reportInfo.levels;
        assertEquals("A", ScoreBasicReport.getScoreName(90, levels)); // the open top includes its min
        assertEquals("B", ScoreBasicReport.getScoreName(89.9, levels));
        assertEquals("B", ScoreBasicReport.getScoreName(80, levels)); // a shared bound goes to the earlier level
        assertEquals("D", ScoreBasicReport.getScoreName(60, levels));
        assertEquals("F", ScoreBasicReport.getScoreName(59.5, levels)); // the open bottom excludes its max
        // a score no level holds
        assertEquals("-", ScoreBasicReport.getScoreName(75, Arrays.asList(levels.get(0), levels.get(4))));
    }

    @Test
    public void subjectAndExamNamesTurnIntoTheirCodesAndBack() {
        // Every listed name must come back unchanged from its code, so the name lists and both
        // converters have to stay in step.
        for (String name : ScoreBasicReport.getTestSubject()) {
            assertEquals(name, ScoreBasicReport.courseTypeToString(ScoreBasicReport.getyCourseTypeByName(name)));
        }
        for (String name : ScoreBasicReport.getTestType()) {
            assertEquals(name, ScoreBasicReport.testTypeToString(ScoreBasicReport.getyTestTypeByName(name)));
        }
        assertEquals(ScoreBasicReport.COURSE_TYPE_MATH, ScoreBasicReport.getyCourseTypeByName("数学"));
        assertEquals(ScoreBasicReport.TEST_TYPE_UNIT, ScoreBasicReport.getyTestTypeByName("单元测试"));
        // The catch-all entry gives 0, while a name on no list, such as the next one, falls to
        // COURSE_TYPE_OTHER.
        assertEquals(0, ScoreBasicReport.getyCourseTypeByName("不限科目"));
        assertEquals(ScoreBasicReport.COURSE_TYPE_OTHER, ScoreBasicReport.getyCourseTypeByName("天文"));
    }

    @Test
    public void aSheetIsReadFlatOrNestedAndIsWholeWithFiveLevels() {
        // Basic fields at top level still land in reportInfo, and the student's name is mapped to
        // userName.
        ScoreReport flat = report("{id:7,classId:201,name:'月考',maxScore:120,date:1741910400,courseType:2,testType:1,"
                + "levelDef:" + LEVELS + ",scores:[{uid:3001,score:99,student:{uid:3001,name:'张小明'}}]}");
        assertEquals(7, flat.id);
        assertEquals("月考", flat.reportInfo.name);
        assertEquals(120, flat.reportInfo.maxScore);
        assertEquals(2, flat.reportInfo.courseType);
        assertEquals(5, flat.reportInfo.levels.size());
        assertEquals("张小明", flat.scores.get(0).student.userName);
        assertTrue(ScoreReport.isDataIntegrity(flat));

        // nested basic info carries the sheet's id
        ScoreReport nested = report("{id:1,scores:[],reportInfo:{id:8,name:'期中',maxScore:100,testType:2,"
                + "levelDef:[{name:'A',min:90,max:-1}]}}");
        // The nested id 8 wins over the outer id 1.
        assertEquals(8, nested.id);
        assertEquals("期中", nested.reportInfo.name);
        assertEquals(2, nested.reportInfo.testType);
        // This sheet has a single level, where the flat sheet had five, and it is judged
        // incomplete.
        assertFalse(ScoreReport.isDataIntegrity(nested));
        // nested basic info without an id, as the app saves a sheet, keeps the report's id
        assertEquals(9, report("{id:9,scores:[],reportInfo:{name:'期末',maxScore:100}}").id);
    }

    /**
     * The JSON is lenient, with unquoted keys and single quotes, and fills an empty report in
     * place.
     */
    private static ScoreReport report(String json) {
        ScoreReport r = new ScoreReport();
        JsonMappingManager.fillModel(r, json);
        return r;
    }
}
