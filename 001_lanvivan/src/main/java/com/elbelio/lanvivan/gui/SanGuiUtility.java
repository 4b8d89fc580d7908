/*
 * Creates Swing components and a GroupLayout that places rows of components into a grid.
 * Horizontally, the layout lines up the n-th component of every row into one column. Vertically,
 * it puts each row into one centered line. The sizing helpers let a caller fix the width or height
 * while the other keeps its preferred size.
 */
package com.elbelio.lanvivan.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

//画面部品とレイアウトを生成するユーティリティ。
public class SanGuiUtility {
	
	// コンストラクタ---------------------------------------------
	private SanGuiUtility() {
	}
	
	// メソッド----------------------------------------------------
	//コンポーネントを表に並べるGroupLayoutを生成する（配列一つが一行）。
	public static GroupLayout createGroupLayout(Container container,
			boolean autoCreateGaps, boolean autoCreateContainerGaps, Component[][] rows) {
		// Each array becomes a fixed-size list view and is passed to the list overload.
		List<List<Component>> rowList = new ArrayList<List<Component>>();
		for (Component[] row: rows) {
			rowList.add(Arrays.asList(row));
		}
		return createGroupLayout(container, autoCreateGaps, autoCreateContainerGaps, rowList);
	}
	
	//コンポーネントを表に並べるGroupLayoutを生成する（リスト一つが一行、同じ位置のものが一列）。
	public static GroupLayout createGroupLayout(Container container,
			boolean autoCreateGaps, boolean autoCreateContainerGaps, List<List<Component>> rows) {
		GroupLayout layout = new GroupLayout(container);
		layout.setAutoCreateGaps(autoCreateGaps);
		layout.setAutoCreateContainerGaps(autoCreateContainerGaps);
		
		GroupLayout.SequentialGroup columns = layout.createSequentialGroup();
		GroupLayout.SequentialGroup lines = layout.createSequentialGroup();
		// A null rows gives an empty layout.
		if (rows != null) {
			// The column count is the length of the longest row, so shorter rows simply leave the
			// later columns empty.
			int columnCount = 0;
			for (List<Component> row: rows) {
				columnCount = Math.max(columnCount, row.size());
			}
			// For example, rows [a, b] and [c] give columns {a, c} and {b}, and lines {a, b} and
			// {c}.
			for (int index = 0; index < columnCount; index++) {
				GroupLayout.ParallelGroup column = layout.createParallelGroup();
				for (List<Component> row: rows) {
					if (index < row.size()) {
						column.addComponent(row.get(index));
					}
				}
				columns.addGroup(column);
			}
			// Every component goes into both a column and a line, because GroupLayout needs each
			// component in both the horizontal and the vertical group.
			for (List<Component> row: rows) {
				GroupLayout.ParallelGroup line = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
				for (Component component: row) {
					line.addComponent(component);
				}
				lines.addGroup(line);
			}
		}
		layout.setHorizontalGroup(columns);
		layout.setVerticalGroup(lines);
		return layout;
	}
	
	//ラベルを生成する（サイズ0はその方向の推奨サイズのまま）。
	public static JLabel newLabel(String text, int width, int height) {
		return setPreferredSize(new JLabel(text), width, height);
	}
	
	//テキストフィールドを生成する（サイズ0はその方向の推奨サイズのまま）。
	public static JTextField newTextField(String text, int width, int height) {
		// The preferred size is set first, so the maximum height set below uses any height the
		// caller gave.
		JTextField field = setPreferredSize(new JTextField(text), width, height);
		// The field grows in width only, so a form's rows keep their height.
		field.setMaximumSize(new Dimension(Short.MAX_VALUE, field.getPreferredSize().height));
		return field;
	}
	
	//ボタンを生成する。
	public static JButton newButton(String text) {
		return new JButton(text);
	}
	
	//行の空き幅を埋める部品を生成する。
	public static Component newBlank() {
		// The minimum and preferred sizes are zero and the maximum width is Short.MAX_VALUE, so
		// the filler takes up spare width in a row without adding height.
		return new Box.Filler(new Dimension(0, 0), new Dimension(0, 0),
				new Dimension(Short.MAX_VALUE, 0));
	}
	
	protected static <T extends JComponent> T setPreferredSize(T component, int width, int height) {
		Dimension size = component.getPreferredSize();
		// Only positive sizes override the preferred size: newLabel(text, 120, 0) gets width 120
		// and keeps the label's own preferred height.
		if (width > 0) {
			size.width = width;
		}
		if (height > 0) {
			size.height = height;
		}
		component.setPreferredSize(size);
		return component;
	}
}
