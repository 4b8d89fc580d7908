/*
 * Properties that load from a file when constructed and save back to a file on request. The target
 * file can be switched before saving.
 */
package com.elbelio.lanvivan.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * ファイルに結び付いたプロパティです。<br>
 * getProperty/setPropertyはPropertiesのとおりで、null値は拒否されます。
 */
public class SanProperties extends Properties {

	private static final long serialVersionUID = 1L;

	// 読み書きするファイル
	protected File file;

	/**
	 * 指定ファイルを読み込みます。読み込めない場合は空のままです。
	 * 
	 * @param file
	 *            プロパティファイル
	 */
	public SanProperties(File file) {
		this.file = file;
		// A missing file raises FileNotFoundException, an IOException, so it leaves the properties
		// empty after the stack trace is printed.
		try (InputStream in = new FileInputStream(file)) {
			load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * writePropertiesの書き込み先を変更します。
	 * 
	 * @param file
	 *            プロパティファイル
	 */
	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * プロパティをファイルに書き込みます。
	 * 
	 * @return 書き込めた場合はtrue
	 */
	public boolean writeProperties() {
		try (OutputStream out = new FileOutputStream(file)) {
			// With a null comment, only the timestamp line that store always writes comes before
			// the entries.
			store(out, null);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			// Failure is reported only through the return value and a printed stack trace; nothing
			// is thrown.
			return false;
		}
	}
}
