package dorrarix.hdwidgets.tips;

/**
 * One quick tip: the string resource of its text and a second resource id (-1 when the tip has
 * none).
 */
public class Tip {

	public int textRes;
	public int imageRes;

	public Tip(int textRes, int imageRes) {
		this.textRes = textRes;
		this.imageRes = imageRes;
	}
}
