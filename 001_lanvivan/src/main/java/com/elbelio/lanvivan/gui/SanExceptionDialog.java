/*
 * Shows a SanDataException in a modal error message box.
 */
package com.elbelio.lanvivan.gui;

import java.awt.Frame;

import javax.swing.JOptionPane;

import com.elbelio.lanvivan.data.SanDataException;

//SanDataExceptionをエラーメッセージダイアログで表示する。
public class SanExceptionDialog {
	
	// コンストラクタ---------------------------------------------
	private SanExceptionDialog() {
	}
	
	// メソッド----------------------------------------------------
	//例外とその原因のメッセージを表示する。
	public static void viewExceptionDialog(Frame owner, SanDataException e) {
		String message = e.getMessage();
		if (e.getCause() != null) {
			// The cause's message goes on its own line, for example an INVALID_VALUE cause below
			// an INVALID_DATA_FILE message.
			message += "\n" + e.getCause().getMessage();
		}
		JOptionPane.showMessageDialog(owner, message, "Error", JOptionPane.ERROR_MESSAGE);
	}
}
