/*
 * Drains a child process stream on its own thread into a synchronized StringBuffer, which other
 * threads can read through toString while the thread runs. The stop flag is checked only between
 * reads, so a read that is already blocked must return before the thread ends.
 */
package com.elbelio.lanvivan.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * 子プロセスの一つのストリームを読み続けるスレッドです。<br>
 * 読んだテキストは改行を含めてtoStringで返します。
 */
public class SanInputStreamThread extends Thread {

	// 読み込むストリーム
	protected InputStream stream;

	// 読み込んだテキスト
	protected StringBuffer text = new StringBuffer();

	// 読み込み停止要求
	protected volatile boolean stopped = false;

	/**
	 * @param stream
	 *            子プロセスのストリーム
	 */
	public SanInputStreamThread(InputStream stream) {
		this.stream = stream;
	}

	/**
	 * ストリームが終わるか、stopReadingが呼ばれるまで読み続けます。
	 */
	@Override
	public void run() {
		// Reads in chunks of up to 1024 chars. The reader decodes with the platform default
		// charset.
		char[] buffer = new char[1024];
		try {
			Reader reader = new InputStreamReader(stream);
			// The stop flag is tested before each read. A read that returns -1 at the end of the
			// stream also ends the loop.
			for (int n; !stopped && (n = reader.read(buffer)) != -1;) {
				text.append(buffer, 0, n);
			}
		} catch (IOException e) {
			// The stream was closed, for example by SanProcess.destroy.
		}
	}

	/**
	 * 読み込みを停止します。読み込み中のデータを受け取ってから止まります。
	 */
	public void stopReading() {
		stopped = true;
	}

	/**
	 * @return これまでに読み込んだテキスト
	 */
	@Override
	public String toString() {
		return text.toString();
	}
}
