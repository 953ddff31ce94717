package art.client.models;

public class Shared
{
	/**
	 * The text shown for a message: the keys are the English texts, and with no translation
	 * the text itself is shown.
	 */
	public static String getMessage(String text)
	{
		return text;
	}
}
