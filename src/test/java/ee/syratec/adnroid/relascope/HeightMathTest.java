/*
 * Pins down HeightMath's distance, height and tilt-angle results with exact values, including the
 * inputs that give zero. The angle test depends on state kept between calls, so its assertions
 * must stay in order.
 */
package ee.syratec.adnroid.relascope;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HeightMathTest {

	@Test
	public void distanceAndHeight() {
		// At -45 degrees the distance equals the eye height of 1.6, and a level sight (0) gives 0.
		assertEquals(1.6, HeightMath.calcDistance(-45, 1.6), 1e-9);
		assertEquals(0, HeightMath.calcDistance(0, 1.6), 0);
		assertEquals(10 * Math.sqrt(2), HeightMath.calcDistance(-45, 0, 10), 1e-9);
		assertEquals(0, HeightMath.calcDistance(10, -20, 10), 0);

		// 1.6 plus 10 times tan 45 gives 11.6. A negative angle or a vertical one (90) gives 0.
		assertEquals(11.6, HeightMath.calcHeight(1.6, 45, 10), 1e-9);
		assertEquals(0, HeightMath.calcHeight(1.6, -10, 10), 0);
		assertEquals(0, HeightMath.calcHeight(1.6, 90, 10), 0);
		assertEquals(20, HeightMath.calcHeight(45, 0, 45, 10), 1e-9);
	}

	@Test
	public void angleFromEachPoseThenTheAverageOfTen() {
		// Degrees between gravity and the phone's x, y and z axes.
		assertEquals(0, HeightMath.calcAngle(90, 0, 90), 0);
		assertEquals(-30, HeightMath.calcAngle(90, 30, 60), 0);
		assertEquals(30, HeightMath.calcAngle(90, 30, 120), 0);
		assertEquals(-30, HeightMath.calcAngle(30, 90, 60), 0);
		assertEquals(30, HeightMath.calcAngle(30, 90, 120), 0);
		assertEquals(-30, HeightMath.calcAngle(90, 150, 60), 0);
		assertEquals(0, HeightMath.calcAngle(0, 0, 0), 0);
		// These three readings bring the count to ten, and each is still returned as it is.
		for (int i = 0; i < 3; i++) {
			assertEquals(-30, HeightMath.calcAngle(90, 30, 60), 0);
		}
		// From the eleventh reading on: the last ten, 0 -30 30 -30 30 -30 0 -30 -30 -30, averaged.
		assertEquals(-15, HeightMath.calcAngle(90, 30, 60), 0);
	}
}
