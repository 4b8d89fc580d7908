/*
 * Builds a modal dialog whose rows of components are laid out as a grid. It has an OK button wired
 * to the caller's listener and, only for OK_CANCEL_OPTION, a Cancel button that closes it. The OK
 * button does not close the dialog on its own; closing on OK is left to the listener.
 */
package com.elbelio.lanvivan.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

//行を並べ、OK（とCancel）ボタンを持つモーダルダイアログ。
public class SanDialog extends JDialog {
	
	// メンバ変数--------------------------------------------------
	protected JButton okButton;
	
	// コンストラクタ---------------------------------------------
	//OKはlistenerに通知し、CancelはOK_CANCEL_OPTIONのときだけ表示して閉じる。
	public SanDialog(Frame owner, Component near, String title, ActionListener listener,
			List<List<Component>> rows, int optionType) {
		// The third argument makes the dialog modal, so showing it blocks the caller until the
		// dialog is hidden.
		super(owner, title, true);
		
		JPanel rowsPanel = new JPanel();
		rowsPanel.setLayout(SanGuiUtility.createGroupLayout(rowsPanel, true, true, rows));
		
		JPanel buttonsPanel = new JPanel();
		okButton = SanGuiUtility.newButton("OK");
		okButton.addActionListener(listener);
		buttonsPanel.add(okButton);
		if (optionType == JOptionPane.OK_CANCEL_OPTION) {
			JButton cancelButton = SanGuiUtility.newButton("Cancel");
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					close();
				}
			});
			buttonsPanel.add(cancelButton);
		}
		
		this.add(rowsPanel, BorderLayout.CENTER);
		this.add(buttonsPanel, BorderLayout.SOUTH);
		// pack sizes the dialog before setLocationRelativeTo, which needs the final size to place
		// the dialog near the given component.
		this.pack();
		this.setLocationRelativeTo(near);
	}
	
	// メソッド----------------------------------------------------
	public JButton getOkButton() {
		return okButton;
	}
	
	public void close() {
		this.setVisible(false);
		this.dispose();
	}
}
