/*
 * Checks that ObjectSerializer turns a set of integers into a string without line breaks, and that
 * deserializing the string gives an equal set.
 */
package tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectSerializerTest {

	// StartScreen keeps the shown-ads set as one preferences string
	@Test
	public void shownAdsSetSurvivesAsOneLineString() {
		HashSet<Integer> shown = new HashSet<Integer>(Arrays.asList(3, 90, 99));
		String s = ObjectSerializer.serialize(shown);
		// A line break would stop the set from being kept as a single preferences string.
		assertFalse(s.contains("\n"));
		assertEquals(shown, ObjectSerializer.deserialize(s));
	}
}
