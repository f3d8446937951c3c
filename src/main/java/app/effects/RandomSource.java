package app.effects;

import java.util.Random;

/**
 * Utility class with useful functions involving random numbers, powers and
 * trigonometry.
 */

/**
 *采用查表法同时产生正弦值和余弦值
 * 
 * */
public final class RandomSource
{
	
	
	
	private static final short sineDegreesTbl[] =
			{
		0,     1,     2,     3,     4,     5,     6,     7,
		8,    10,    11,    12,    13,    14,    15,    16,
		17,    18,    19,    20,    21,    22,    23,    25,

		26,    27,    28,    29,    30,    31,    32,    32,
		33,    34,    35,    36,    37,    38,    39,    40,
		41,    41,    42,    43,    44,    45,    46,    46,
		47,    48,    49,    49,    50,    51,    51,    52,

		53,    53,    54,    54,    55,    55,    56,    57,
		57,    58,    58,    58,    59,    59,    60,    60,
		60,    61,    61,    61,    62,    62,    62,    62,
		63,    63,    63,    63,    63,    63,    63,    63,

		63,    63,    64
		};
	
	public static Random random = new Random();
	static int intervalCountA = 0;
	static int intervalCountB = 0;
	private static final int[] thresholds =
	{
		64, 173, 472, 1285, 3494
	};
	public static final int defaultThreshold = thresholds[1];
	
	private static final int[] arcSineTbl=
	{
			0, 0, 1, 2, 3, 5, 6, 7, 8,
			9, 10, 11, 13, 14, 15, 16, 17,

			18, 20, 21, 22, 23, 25, 26, 27,
			29, 30, 31, 33, 34, 36, 37, 39,

			40, 42, 43, 45, 47, 49, 50, 52,
			54, 56, 58, 60, 62, 65, 67, 69,

			72, 74, 77, 80, 83, 86, 89, 93,
			96,100,104,108,113,117,122,128,

			134,140,147,154,162,171,180,191,
			202,216,230,247,266,288,314,345,

			382,428,486,561,664,813,	1046,	1465,
			2444,7333,33554431
	};

	
	
	
	/**
	 * Get a random number from 0 to requested - 1
	 *
	 * @param requested any number greater than 0
	 *
	 * @return a random number
	 */
	public static int randomBelow(int requested)
	{
		// The remainder is taken before abs, so Integer.MIN_VALUE still lands in range. A
		// requested value of 0 throws ArithmeticException.
		return Math.abs(random.nextInt() % requested);
	}

	/**
	 * Get a random number from a start number to an end number
	 *
	 */
	public static int randomRange(int start, int end)
	{
		// Both ends are inclusive: 3 to 5 gives 0..2 plus 3.
		return Math.abs(random.nextInt() % (end + 1 - start)) + start;
	}

	/**
	 * Get a random signed number strictly between -'limit' and 'limit'
	 *
	 * @param limit
	 *
	 * @return     zero or a -ve or +ve number strictly between -'limit' and 'limit'
	 */
	public static int randomSigned(int limit)
	{
		if(limit == 0)
			return 0;

		// The sign follows nextInt, and a negative limit works the same because % takes the
		// dividend's sign.
		return random.nextInt() % limit;
	}

	/**
	 * Get the y offset to a radius of a sincircle
	 *
	 * @param position  degrees from 0 to 360
	 * @param radius     the radius
	 *
	 */
	public static int scaledSin(int position, int radius)
	{
		// sinDegrees is scaled by 1000: at 30 degrees with radius 40, 500 * 40 / 1000 = 20.
		return (sinDegrees(position) * radius) / 1000;
	}

	/**
	 * Get the x offset to a radius of a sincircle
	 *
	 * @param position  degrees from 0 to 360
	 * @param radius     the radius
	 *
	 */
	public static int scaledCos(int position, int radius)
	{
		return (cosDegrees(position) * radius) / 1000;
	}

	public static boolean chancePercent(int percent)
	{
		return(randomBelow(100) < percent);
	}

	/**
	 * A power of zero or less gives 1. Overflow wraps silently.
	 */
	public static final int power(int number, int power)
	{
		if(power <= 0)
			return 1;
		else
			return power(number, power - 1)* number;
	}

	/**
	 * The counter is static and shared by every caller. It returns true on every interval-th call,
	 * or on every call when interval is 1 or less.
	 */
	public static boolean intervalElapsedA(int interval)
	{
		intervalCountA++;
		if(intervalCountA >= interval)
		{
			intervalCountA = 0;
			return true;
		}
		return false;
	}

	public static boolean intervalElapsedB(int interval)
	{
		intervalCountB++;
		if(intervalCountB >= interval)
		{
			intervalCountB = 0;
			return true;
		}
		return false;
	}
	
	

	public static int cosDegrees(int deg)
	{
		return sinDegrees(deg + 90);
	}



	public static int sinDegrees(int deg)
	{
		deg %= 360;
		
		

		// Java's % keeps the sign, so -30 stays -30 and becomes 330 here.
		if(deg < 0)
			deg += 360;

		if(deg <= 90)
			return  sinFirstQuadrant(deg);

		if(deg <= 180)
			return  sinFirstQuadrant(180 - deg);

		if(deg <= 270)
			return  - sinFirstQuadrant(deg - 180);

		return  - sinFirstQuadrant(360 - deg);
	}

	/**
	 * Sine of 0..90 degrees scaled by 1000, in 5 degree steps
	 */
	private static int sinFirstQuadrant(int deg)
	{
		int[] table =
		{
			0, 87, 174, 259, 342, 423, 500, 574, 643, 707,
			766, 819, 866, 906, 940, 966, 985, 996, 1000
		};
		// Truncates to 5 degree steps: 7 becomes index 1, giving 87, which is sin 5 degrees.
		return table[deg / 5];
	}

	
	public static long lastTimeMillis = 0;
	/**
	 * The first call arms the timer and returns false. The call after interval ms returns true and
	 * disarms it, and an interval of 0 or less resets it. The timer is shared by all callers, and
	 * 0 marks it as unarmed.
	 */
	public static boolean hasTimedOut(int interval)
	{
		if(interval <= 0)
			lastTimeMillis = 0;
		else
		{
			if(lastTimeMillis == 0)
				lastTimeMillis = System.currentTimeMillis();
			else 
			{
				long deltaTime = System.currentTimeMillis() - lastTimeMillis;
				if (deltaTime >= interval)
				{
					lastTimeMillis = 0;
					return true;
				}
			}
		}

		// none of the above - or our secs already went
		return false;
	}
};
