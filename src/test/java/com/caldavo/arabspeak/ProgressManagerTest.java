/*
 * Tests ProgressManager's saved resume position and completion flags. The first test shows that
 * each lesson keeps its own sentence index, while the latest save, whether lesson or drill, sets
 * the current lesson and mode. The second test checks that flags keyed by two ids don't match when
 * the ids are swapped, that all ten drill types are needed to complete a lesson's drills, and that
 * clearProgress wipes flags and the resume state.
 */
package com.caldavo.arabspeak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressManagerTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh manager.
     */
    private final ProgressManager progress = new ProgressManager(RuntimeEnvironment.getApplication());

    @Test
    public void eachLessonKeepsItsOwnPositionWhileTheLatestSaveIsCurrent() {
        // With nothing saved, the current lesson id is -1.
        assertEquals(-1, progress.getCurrentLessonId());
        progress.saveLessonProgress(1, 4, 6);
        progress.saveLessonProgress(2, 3, 2);
        assertEquals(6, progress.getSavedSentenceIndexForLesson(4));
        // A lesson that was never saved reports index 0.
        assertEquals(0, progress.getSavedSentenceIndexForLesson(5));
        assertEquals(3, progress.getCurrentLessonId());
        assertEquals(ProgressManager.MODE_LESSON, progress.getCurrentMode());

        // The drill save carries no unit, so the unit from the last lesson save, 2, is still read
        // back; the mode switches to drill.
        progress.saveDrillProgress(7, 6, 2);
        assertEquals(7, progress.getCurrentLessonId());
        assertEquals(2, progress.getCurrentUnitId());
        assertEquals(6, progress.getCurrentDrillTypeId());
        assertEquals(2, progress.getCurrentDrillQuestionIndex());
        assertEquals(ProgressManager.MODE_DRILL, progress.getCurrentMode());
    }

    @Test
    public void completionFlagsAreKeptApartByTheirIds() {
        progress.markDrillCompleted(1, 11);
        // Swapping the two ids must not match the stored flag.
        assertFalse(progress.isDrillCompleted(11, 1));
        progress.markLessonCompleted(1);
        assertFalse(progress.isLessonCompleted(11));
        progress.markSentenceCompleted(1, 12);
        assertFalse(progress.isSentenceCompleted(11, 2));
        assertFalse(progress.isSentenceCompleted(2, 12));

        // Nine of the ten drill types are not enough; the tenth completes the set.
        for (int type = 1; type <= 9; type++) {
            progress.markDrillCompleted(3, type);
        }
        assertFalse(progress.areAllDrillsCompleted(3));
        progress.markDrillCompleted(3, 10);
        assertTrue(progress.areAllDrillsCompleted(3));

        progress.clearProgress();
        assertFalse(progress.isLessonCompleted(1));
        assertFalse(progress.hasResumeProgress());
    }
}
