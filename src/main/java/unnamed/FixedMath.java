/*
 * Signed 32-bit fixed-point arithmetic with 12 fraction bits, where one is 4096 and 1.5 is 6144.
 * multiply and divide split off the sign, shrink both magnitudes until the intermediate result
 * fits in 31 bits, then restore the scale. sqrt, the trig functions and parse are built on them,
 * and angles are radians in the same format.
 */
package unnamed;

public abstract class FixedMath {

	public final static int abs(int x) {
		return (x < 0) ? -x : x;
	}

	/**
	 * Runs the Newton step n = (n + x/n)/2 a fixed number of times, starting from (x + one)/2.
	 * Negative input is treated as zero, and a guess that wraps negative throws.
	 */
	public final static int sqrtIterate(int x, int inNumberOfGuesses) {
		if (x < 0) {
			x = 0;
		}
		if (x == 0) {
			return 0;
		}
		int n = (x + one) >> 1;
		int i = 0;
		while (i < inNumberOfGuesses) {
			n = (n + divide(x, n)) >> 1;
			i++;
		}
		if (n < 0)
			throw new ArithmeticException("Overflow");
		return n;
	}

	public final static int sqrt(int x) {
		return sqrtIterate(x, 16);
	}

	public final static int sin(int fx) {
		// Converts the radian argument to degrees, then folds it into about -90 to 90 using
		// sin(180 - a) = sin(a), so one polynomial covers the whole circle.
		fx = multiply(fx, divide(fromInt(180), pi));
		int i = fx % fromInt(360);
		if (i < 0)
			i = fromInt(360) + i;
		if (i >= fromInt(90) && i < fromInt(270)) {
			i = fromInt(180) - i;
		} else if (i >= fromInt(270) && i < fromInt(360)) {
			i = -(fromInt(360) - i);
		}
		// Dividing by the plain integer 90 turns fixed degrees into a fixed fraction of a right
		// angle between -1 and 1; for example, 45 degrees (184320) becomes 2048, one half.
		i = i / 90;
		int x = multiply(i, i);
		// polynomial approximation coefficients
		int exp1 = 326;
		int exp2 = 2646;
		int exp3 = 6434;
		int exp4 = 18;
		i = multiply(multiply(multiply(multiply(-exp4 >> noShift, x) + (exp1 >> noShift), x) - (exp2 >> noShift), x) + (exp3 >> noShift), i);
		return i;
	}

	public final static int asin(int fx) {
		if (abs(fx) > one)
			throw new ArithmeticException("Bad Input");
		// Works on |fx| and negates the result at the end, since asin is odd.
		boolean isNegative = fx < 0 ? true : false;
		if (fx < 0)
			fx = -fx;
		// polynomial approximation coefficients
		int exp1 = 347;
		int exp2 = 877;
		int exp3 = 6434;
		int exp4 = 35;
		int exp5 = 146;
		int fy = multiply(multiply(multiply(multiply(exp4 >> noShift, fx) - (exp5 >> noShift), fx) + (exp1 >> noShift), fx) - (exp2 >> noShift),
				fx) + (exp3 >> noShift);
		fy = pi / 2 - multiply(sqrt(one - fx), fy);
		if (isNegative) {
			fy = -fy;
		}
		return fy;
	}

	public final static int cos(int fx) {
		return sin(pi / 2 - fx);
	}

	public final static int atan(int fx) {
		return asin(divide(fx, sqrt(one + multiply(fx, fx))));
	}

	public final static int atan2(int fy, int fx) {
		int fz = 0;
		// Chooses the quadrant. Positive fx uses atan(fy/fx) directly, and negative fx is
		// reflected by pi toward the sign of fy. An fx of zero gives plus or minus pi/2, and the
		// origin throws.
		if (fx > 0) {
			fz = atan(divide(fy, fx));
		} else if (fx < 0)
			fz = (fy >= 0) ? pi - atan(abs(divide(fy, fx))) : atan(abs(divide(fy, fx))) - pi;
		else if (fx == 0 && fy == 0)
			throw new ArithmeticException("Bad Input");
		else
			fz = ((fy >= 0) ? pi : -pi) / 2;
		return fz;
	}

	public final static int multiply(int fx, int fy) {
		boolean isNegative = false;
		int xShift = fracBits;
		int result = 0;
		int bitMask = fracMask;
		// A factor with no fraction bits is a whole number, so its integer part times the other
		// factor is exact without rescaling; for example, multiply(fromInt(3), 6144) gives 3 *
		// 6144 = 18432, which is 4.5.
		if ((fx & bitMask) == 0) {
			return ((fx >> fracBits) * fy);
		}
		if ((fy & bitMask) == 0) {
			return ((fy >> fracBits) * fx);
		}
		if (fx < 0 && fy > 0 || fx > 0 && fy < 0) {
			isNegative = true;
		}
		if (fx < 0)
			fx = -fx;
		if (fy < 0)
			fy = -fy;
		// Each round halves both magnitudes and drops one fraction bit until the larger is below
		// 2^(31 - xShift), trading low bits for headroom.
		while (max(fx, fy) >= 1 << (31 - xShift)) {
			fx >>= 1;
			fy >>= 1;
			bitMask >>= 1;
			xShift--;
		}
		result = (fx >> xShift) * (fy >> xShift) << xShift;
		result += (fx & bitMask) * (fy & bitMask) >> xShift;
		result += (fx & ~bitMask) * (fy & bitMask) >> xShift;
		result += (fx & bitMask) * (fy & ~bitMask) >> xShift;
		result = result << (fracBits - xShift);
		if (result < 0)
			throw new ArithmeticException("Overflow");
		if (isNegative)
			return -result;
		return result;
	}

	public final static int divide(int fx, int fy) {
		boolean isNegative = false;
		int pre_shift = fracBits;
		int result = 0;
		if (fy == one)
			return fx;
		// A whole-number divisor needs only integer division. A zero divisor lands here and throws
		// ArithmeticException.
		if ((fy & fracMask) == 0)
			return (fx / (fy >> fracBits));
		if (fx < 0 && fy > 0 || fx > 0 && fy < 0) {
			isNegative = true;
		}
		if (fx < 0)
			fx = -fx;
		if (fy < 0)
			fy = -fy;
		while (max(fx, fy) >= 1 << (31 - pre_shift)) {
			fx >>= 1;
			fy >>= 1;
			pre_shift--;
		}
		// The quotient keeps pre_shift fraction bits. For example, 1.5 divided by 1.5 needs no
		// shrinking, and (6144 << 12) / 6144 gives 4096, which is one.
		result = (fx << pre_shift) / fy;
		result = result << (fracBits - pre_shift);
		if (isNegative)
			return -result;
		return result;
	}

	public final static int max(int fx, int fy) {
		return (fx >= fy) ? fx : fy;
	}

	public final static int fromInt(int i) {
		return (i << fracBits);
	}

	public final static int toInt(int i) {
		return (i >> fracBits);
	}

	public final static int add(int x, int y) {
		return x + y;
	}

	public final static int subtract(int x, int y) {
		return x - y;
	}

	/**
	 * Accepts an optional leading minus, digits and an optional dot, and the fraction is padded or
	 * cut to four digits. For example, "-1.5" gives integer part 1 and fraction 5000, so 4096 +
	 * 5000*4096/10000 = 6144, returned as -6144.
	 */
	public final static int parse(String value) {
		String f;// fractional portion
		int decimal; // index of decimal
		int i = 0, j = 0;

		// check for sign
		if (value.charAt(0) == '-') {
			++i;
		}
		f = "0";
		if ((decimal = value.indexOf('.')) >= 0) {
			f = value.substring(decimal + 1, value.length());
			// pad decimal with trailing zeros
			while (f.length() < decimalDigits) {
				f += "0";
			}
			// truncate if string is longer than decimalDigits char
			if (f.length() > decimalDigits) {
				f = f.substring(0, decimalDigits);
			}
			j = decimal;
		} else {
			j = value.length();
		}
		int j_i = 0, f_i = 0;
		if (i != j) {
			j_i = Integer.parseInt(value.substring(i, j));
		}
		f_i = Integer.parseInt(f);
		int ret = (j_i << fracBits);
		ret += ((f_i << fracBits) / scale);
		if (i == 1)
			return -ret;
		return ret;
	}

	private static int one = 4096; // 1.0 fixed point 
	private static int fracBits = 12;
	private static int fracMask = 4095;
	private static int decimalDigits = 4;
	private static int scale = 10000; // 10 ^ decimalDigits
	private static int noShift = 0;

	/**
	 * a 'fixed point' PI
	 */
	private static int piRaw = 12868;

	private static int[] coeffs = { one, 11134, 30266, 82270, 223636 };

	/**
	 * The actual value of PI
	 */
	public static int pi = piRaw;

	private FixedMath() {

	};
}
