package cn.dramerix.tools;

import java.text.DecimalFormat;

/**
 * 数学工具
 * 
 */
public class MathUtil {

	public static DecimalFormat percentFormat = new DecimalFormat("##%");
	
	/**
	 * Format divide
	 * 
	 * @param whole 分母 
	 * @param part 分子  
	 * @return 百分比
	 */
	public static String percent(final int whole, final int part) {
		// A zero whole gives "0%" instead of dividing by zero.
		// For example, percent(3, 1) gives "33%".
		String ret = "0%";
		double wholeValue = whole * 1.0;
		double partValue = part * 1.0;
		if (wholeValue != 0) {
			ret = percentFormat.format(partValue / wholeValue);
		}
		return ret;
	}

	/**
	 * @param value
	 * @return Byte to Kb
	 */
	public static int byte2kb(int value) {
		// Values under 1024 are returned unchanged, so a small result may still be in bytes.
		if (value >= 1024) {
			value /= 1024;
		}
		return value;
	}

	/**
	 * @param value
	 * @return Kb to Mb
	 */
	public static int byte2mb(int value) {
		if (value >= 1024) {
			value /= 1024;
		}
		return value;
	}
	
}
