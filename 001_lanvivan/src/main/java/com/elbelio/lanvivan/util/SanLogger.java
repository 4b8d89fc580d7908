/*
 * Builds java.util.logging loggers that write to rotating log files. File size, generation count,
 * append mode and level come from optional properties and otherwise fall back to the class
 * defaults. getLogger attaches a FileHandler whose output is laid out by newFormatter, which puts
 * each record on one line and appends the stack frames of any exception after the message.
 * getStackTrace turns a throwable into text for callers that log it as a message. deleteLckFile
 * removes the lock files that FileHandler leaves beside the logs.
 */
package com.elbelio.lanvivan.util;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * All members are static. FORMAT writes the date and time to the millisecond, the level
 * left-aligned in a 7-character bracket, the thread id zero-padded to 10 digits, and then
 * class.method(){message}.
 */
public class SanLogger {
	// ログファイルの最大サイズ(単位：byte)
	public static final String KEY_LIMIT = "com.elbelio.lanvivan.util.logging.limit";
	// ログファイルの最大世代数
	public static final String KEY_COUNT = "com.elbelio.lanvivan.util.logging.count";
	// ログファイルの追記フラグ
	public static final String KEY_APPEND = "com.elbelio.lanvivan.util.logging.append";
	// ログ出力レベル
	public static final String KEY_LEVEL = "com.elbelio.lanvivan.util.logging.level";

	// ログファイルの最大サイズ(単位：byte)
	protected static final int LIMIT = 1048576;
	// ログファイルの最大世代数
	protected static final int COUNT = 10;
	// ログファイルの追記フラグ
	protected static final boolean APPEND = true;
	// ログ出力レベル
	protected static final Level LEVEL = Level.INFO;
	// ログ出力フォーマット
	protected static final String FORMAT = "%1$tY/%1$tm/%1$td,%1$tH:%1$tM:%1$tS.%1$tL,[%2$-7s],%3$010d,%4$s.%5$s(){%6$s}%n";

	/**
	 * Loggerを生成します。
	 * 
	 * @param sanProperties
	 *            プロパティファイル
	 * @param loggerName
	 *            ロガー名
	 * @param logDir
	 *            出力ディレクトリ
	 * @param baseName
	 *            ロギングの基本名
	 * @return Logger
	 * @throws SecurityException
	 *             セキュリティ例外
	 * @throws IOException
	 *             IO例外
	 */
	public static Logger getLogger(SanProperties sanProperties,
			String loggerName, String logDir, String baseName)
			throws SecurityException, IOException {
		// The defaults apply to any key that is absent, or to all keys when sanProperties is null.
		// A present but malformed value is not skipped: Integer.valueOf throws
		// NumberFormatException and Level.parse throws IllegalArgumentException, so getLogger
		// fails.
		boolean append = APPEND;
		int limit = LIMIT;
		int count = COUNT;
		Level level = LEVEL;
		String _limit;
		String _count;
		String _append;
		String _level;

		// プロパティの取得
		if (null != sanProperties) {
			_limit = sanProperties.getProperty(KEY_LIMIT);
			if (null != _limit) {
				// ログファイルの最大サイズ
				limit = Integer.valueOf(_limit);
			}
			_count = sanProperties.getProperty(KEY_COUNT);
			if (null != _count) {
				// ログファイルの最大世代数
				count = Integer.valueOf(_count);
			}
			_append = sanProperties.getProperty(KEY_APPEND);
			if (null != _append) {
				// ログファイルの追記フラグ
				append = Boolean.valueOf(_append);
			}
			_level = sanProperties.getProperty(KEY_LEVEL);
			if (null != _level) {
				// ログ出力レベル
				level = Level.parse(_level);
			}
		}

		Logger logger;
		// Logger.getLogger returns the same instance for the same name, so each call adds one more
		// FileHandler to it and every record is then written once per handler; call this once per
		// logger name.
		if (null == loggerName) {
			// ロガーを生成
			logger = Logger.getLogger(SanLogger.class.getCanonicalName());
		} else {
			logger = Logger.getLogger(loggerName);
		}
		// 指定された出力レベル以上のメッセージを出力
		logger.setLevel(level);
		logger.setFilter(null);

		Handler handler = null;
		String pattern;
		// Example on Windows: logDir "C:\logs" and baseName "app" give "C:\logs\app_%g.log",
		// because %%g survives String.format as %g. With the defaults the handler rotates through
		// app_0.log to app_9.log at 1048576 bytes each. If either argument is null, "java_%u.log"
		// is used relative to the working directory.
		if (null == logDir || null == baseName) {
			// ログファイルの基本名のみを指定
			pattern = "java_%u.log";
		} else {
			// ログ出力ディレクトリ、ログファイルの基本名を指定
			pattern = String.format("%s%s%s_%%g.log", logDir, File.separator,
					baseName);
		}
		// ファイル出力用ハンドラの生成
		handler = new FileHandler(pattern, limit, count, append);
		handler.setFilter(null);
		handler.setLevel(level);
		// ログフォーマットの指定
		handler.setFormatter(newFormatter());
		logger.addHandler(handler);
		return logger;
	}

	/**
	 * ログ出力フォーマットを生成します。
	 * 
	 * @return ログ出力フォーマット
	 */
	protected static Formatter newFormatter() {
		return new Formatter() {

			@Override
			public synchronized String format(LogRecord record) {
				// The message is the raw getMessage text, so parameters passed with the record are
				// not substituted into it. The trace lists only the thrown exception's own frames,
				// not its causes.
				Date d = new Date(record.getMillis());
				String trace = "";
				Throwable t = record.getThrown();
				if (null != t) {
					trace = "\n" + t.toString() + "\n";
					for (int i = 0, length = t.getStackTrace().length; i < length; i++) {
						trace += "\tat " + t.getStackTrace()[i] + "\n";
					}
				}
				return String.format(FORMAT, d, record.getLevel().toString(),
						record.getThreadID(), record.getSourceClassName(),
						record.getSourceMethodName(), record.getMessage()
								+ trace);
			}
		};
	}

	/**
	 * private constructor<br>
	 * 変更不可
	 */
	private SanLogger() {
	}

	/**
	 * スタックトレースの内容を文字列型で返します。
	 * 
	 * @param t
	 *            例外
	 * @return スタックトレースの文字列
	 */
	public static String getStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter p = new PrintWriter(sw);
		// The leading newline makes the trace start on its own line after the log prefix. Unlike
		// the formatter, printStackTrace also prints the cause chain. A null t throws
		// NullPointerException.
		p.println();
		t.printStackTrace(p);
		p.close();
		return sw.toString();
	}

	/**
	 * ロックファイルを削除します。
	 * 
	 * @param dirName
	 *            指定されたディレクトリ名
	 * @throws SecurityException
	 *             セキュリティ例外
	 */
	public static void deleteLckFile(String dirName) throws SecurityException {
		// ログディレクトリ名が未指定のときは何もせず戻る
		if (null == dirName) {
			return;
		}
		File logFileDir = new File(dirName);

		// ログディレクトリ名が存在しないときは何もせず戻る
		if (!logFileDir.exists()) {
			return;
		}
		// ログディレクトリに存在するロックファイルを削除
		for (File lckFile : logFileDir.listFiles()) {
			// Only direct children of the directory are matched, by file-name suffix, and the
			// result of delete is ignored.
			if (lckFile.getPath().endsWith(".lck")) {
				lckFile.delete();
			}
		}
	}
}
