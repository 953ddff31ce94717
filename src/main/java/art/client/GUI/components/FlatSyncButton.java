/*
 * A FlatButton that only hands its text to the superclass.
 */
package art.client.GUI.components;

import art.library.gui.flat.FlatButton;

public class FlatSyncButton extends FlatButton
{
	public FlatSyncButton(String text)
	{
		super(text);
	}
}
