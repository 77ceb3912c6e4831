package ee.syratec.adnroid.relascope;

public class HeightMath {
	
	/**
	 * Counts down from 10 while the history fills. Being static, the history is shared by all
	 * callers.
	 */
	private static int angleCount = 10;
	private static double[] angleArr = new double[angleCount];

	/**
	 * calculate distance from angle and height
	 * 
	 * @param angle
	 * @param bHeight
	 * @return
	 */
	public static double calcDistance(double angle, double bHeight) {
		double dist = 0;

		// let's handle case if angle at or above horizon then there is no distance
		if (angle >= 0) {
			dist = 0;
		} else {
			// For example, height 1.6 at -45 degrees gives 1.6 × tan 45° = 1.6.
			dist = recalcHeight(bHeight) * Math.tan(Math.toRadians(90 + angle));
			// sanity check
			if (dist < 0) {
				dist = 0;
			}
		}
		
		return dist;
	}

	private static double recalcHeight(double h) {
		// return recalculated height
		return(h);
	}

	/**
	 * calculate height from distance and angle
	 * 
	 * @param bHeight base heght
	 * @param angle visual angle
	 * @param dist visual distance
	 * @return
	 */
	public static double calcHeight(double bHeight, double angle, double dist) {
		double height = 0;
		double _base_height = recalcHeight(bHeight);

		// let's handle case if angle is not between -90 and 90 degrees then there is no height
		if (angle >= 90.0) {
			height = 0;
		} else if (angle <= -90.0) {
			height = 0;
		} else {
			// lets calculate
			height = dist * 
				Math.tan(Math.toRadians(angle));
			// sanity check
			if (height < 0) {
				height = 0;
			} else {
				// we must add famer height
				height = height + _base_height;
			}
		}
			
		return(height);
	}

	/**
	 * Alternative calcDistance
	 * 
	 * @param alfa hor to base angle
	 * @param beta hor to top angle
	 * @param bHeight base heght
	 * @return dist distance
	 */
	public static double calcDistance(double alfa, double beta, double bHeight) {
		double dist = 0;

		// se only if hor to top is more then hor to base
		if (Math.abs(alfa) <= Math.abs(beta)) {
			dist = 0;
		} else {
			dist = (bHeight * Math.sin(Math.toRadians(90 - Math.abs(beta)))) / 
				(Math.sin(Math.toRadians(Math.abs(alfa - beta))));
			// sanity check
			if (dist < 0) {
				dist = 0;
			}
		}

		return dist;
	}

	/**
	 * Alternative calcHeight
	 * 
	 * @param alfa hor to base angle
	 * @param beta hor to top angle
	 * @param angle45 vert angle
	 * @param dist dstance
	 * @return height height
	 */
	public static double calcHeight(double alfa, double beta, double angle45, double dist) {
		// calc hypothenuse length
		double hypo = dist * Math.sin(Math.toRadians(Math.abs(90 - beta)));
		// calc top height according to heght direction
		double topH = hypo * Math.tan(Math.toRadians(Math.abs(alfa)));
		// calc body height according to height direction
		double bodyH = hypo * Math.tan(Math.toRadians(Math.abs(angle45)));
		// calc total tree height
		double height = topH + bodyH;

		return height;
	}

	/**
	 * Calculates angle of the phone
	 * 
	 * @param ax x graviation
	 * @param ay y graviation
	 * @param az z graviation
	 * @return aAngle angle
	 */
	public static double calcAngle(double ax, double ay, double az) {
		double angle = 0;
		
		// Inputs are compared against 90 and 180, so they must be in degrees. The first match
		// within 2 wins, and no match gives 0.
		if (Math.abs(90 - ay - az) < 2) {
			// y to down
			angle = -1 * ay;
		} else if (Math.abs(90 + ay - az) < 2) {
			// y to up
			angle = ay;
		} else if (Math.abs(90 - ax - az) < 2) {
			// x to down
			angle = -1 * ax;
		} else if (Math.abs(90 + ax - az) < 2) {
			// x to up
			angle = ax;
		} else if (Math.abs(ay - 90 - az) < 2) {
			// y to down upside
			angle = -1 * (180 - ay);
		} else if (Math.abs(180 - ay + 90 - az) < 2) {
			// y to up upside
			angle = 180 - ay;
		} else if (Math.abs(180 - ax + az - 90) < 2) {
			// x to down upside  ax has minus sign and we mus change it
			angle = -1 * (180 - ax);
		} else if (Math.abs(180 - ax + 90 - az) < 2) {
			// x to up upside
			angle = 180 - ax;
		}

		// The first ten calls fill the history from index 9 down and return the raw angle. After
		// that, each call returns a ten-sample average.
		if (angleCount <= 0) {
			// shift the history and sum the previous angles
			double tmp = 0;
			// 9 is the last index of the ten-element array.
			for (int i = 9; i > 0; i--) {
				angleArr[i] = angleArr[i-1];
				tmp = tmp + angleArr[i];
			}
			// write into first element
			angleArr[0] = angle;
			// lets calc average
			angle = (tmp + angle) / 10.0;
		} else {
			angleCount = angleCount - 1;
			angleArr[angleCount] = angle;
		}

		return(angle);
	}
	
}
