/*
 * Runs commands through cmd.exe and reports whether they finished, and decides whether a process
 * directory can be queried through status.bat. The three execCmd overloads launch the same way, as
 * "cmd.exe /c echo|<cmd>" followed by the options. They differ in what they do with standard
 * output: one appends it to a StringBuffer, one discards it, and one collects it line by line.
 * SanProcess.getStatus relies on isStatusBatSupport and getStatusCodeFromStatusBat; the latter
 * drives SanStatus, which itself calls the list overload.
 */
package com.elbelio.lanvivan.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * プロセス共通ユーティリティクラスです。<br>
 */
public class SanProcessUtility {
	/**
	 * supervisor.propertiesファイル名
	 */
	public static final String FILENAME_SUPERVISOR_PROPERTIES = "supervisor.properties";

	/**
	 * com.elbelio.lanvivan.funcbit.service.surveil
	 */
	public static final String KEY_FUNCBIT_SERVICE_SURVEIL = "com.elbelio.lanvivan.funcbit.service.surveil";

	/**
	 * private constructor<br>
	 * 変更不可
	 */
	private SanProcessUtility() {
	}

	/**
	 * コマンドを実行します。
	 * 
	 * @param logger
	 *            ロガー
	 * @param stdoutStr
	 *            標準出力
	 * @param _cmd
	 *            実行コマンド
	 * @param _opts
	 *            コマンドオプション
	 * @return <code>0</code> : normal end<br>
	 *         <code>-1</code> : abnormal end
	 */
	public static int execCmd(Logger logger, StringBuffer stdoutStr,
			String _cmd, String... _opts) {
		// The result stays -1 if any exception occurs, and the exception is logged only when a
		// logger is given.
		int result = -1;

		// 「cmd.exe」経由で「echo|」を付けてコマンドを実行する
		List<String> cmd = new ArrayList<String>();
		cmd.add("cmd.exe");
		cmd.add("/c");
		// Each option is added after the command text as a separate argument to cmd.exe.
		cmd.add("echo|" + _cmd);

		if (_opts != null) {
			for (String opt : _opts) {
				cmd.add(opt);
			}
		}

		ProcessBuilder processBuilder = new ProcessBuilder(cmd);
		Process proc = null;
		InputStream stdoutStream = null;

		try {
			proc = processBuilder.start();
			// 標準エラーは別スレッドで読み捨てる(パイプが詰まってコマンドが止まらないように)
			new SanInputStreamThread(proc.getErrorStream()).start();

			stdoutStream = proc.getInputStream();
			BufferedReader stdOutReader = new BufferedReader(
					new InputStreamReader(stdoutStream));
			String line;

			// Lines are appended with no separator, so output lines "a" and "b" become "ab".
			// Standard output is read to its end before waitFor, so the child cannot block on a
			// full output pipe.
			while ((line = stdOutReader.readLine()) != null) {
				stdoutStr.append(line);
			}

			// The result is 0 only when the exit code is 0; a non-zero exit leaves -1 even though
			// nothing was thrown.
			if (0 == proc.waitFor()) {
				// execution finish
				result = 0;
			}

			stdOutReader.close();
			stdoutStream.close();
			proc.getOutputStream().close();
			proc.getErrorStream().close();

		} catch (IOException e) {
			if (null != logger) {
				logger.severe(SanLogger.getStackTrace(e));
			}
		} catch (InterruptedException e) {
			if (null != logger) {
				logger.severe(SanLogger.getStackTrace(e));
			}
		} catch (Exception e) {
			if (null != logger) {
				logger.severe(SanLogger.getStackTrace(e));
			}
		}

		return result;
	}

	/**
	 * コマンドを実行します。
	 * 
	 * @param logger
	 *            ロガー
	 * @param _cmd
	 *            実行コマンド
	 * @param _opts
	 *            コマンドオプション
	 * @return <code>0</code> : normal end<br>
	 *         <code>-1</code> : abnormal end
	 */
	public static int execCmd(Logger logger, String _cmd, String... _opts) {
		int result = -1;

		// 「cmd.exe」経由で「echo|」を付けてコマンドを実行する
		List<String> cmd = new ArrayList<String>();
		cmd.add("cmd.exe");
		cmd.add("/c");
		cmd.add("echo|" + _cmd);

		if (_opts != null) {
			for (String opt : _opts) {
				cmd.add(opt);
			}
		}

		ProcessBuilder processBuilder = new ProcessBuilder(cmd);
		Process proc = null;

		try {
			proc = processBuilder.start();
			// 標準出力と標準エラーは別スレッドで読み捨てる(パイプが詰まってコマンドが止まらないように)
			new SanInputStreamThread(proc.getInputStream()).start();
			new SanInputStreamThread(proc.getErrorStream()).start();

			// 終了を待つ(終了コードは問わない)
			proc.waitFor();
			// This overload returns 0 for any exit code and returns -1 only when launching or
			// waiting throws.
			result = 0;

			// インプットストリームクローズ
			proc.getInputStream().close();
			// アウトプットストリームクローズ
			proc.getOutputStream().close();
			// エラーストリームクローズ
			proc.getErrorStream().close();

		} catch (IOException e) {
			if (null != logger) {
				logger.severe(SanLogger.getStackTrace(e));
			}
		} catch (InterruptedException e) {
			if (null != logger) {
				logger.severe(SanLogger.getStackTrace(e));
			}
		} catch (Exception e) {
			if (null != logger) {
				logger.severe(SanLogger.getStackTrace(e));
			}
		}

		return result;
	}

	/**
	 * コマンドを実行します。
	 * 
	 * @param logger
	 *            ロガー
	 * @param stdoutLines
	 *            標準出力をまとめるコレクション
	 * @param _cmd
	 *            実行コマンド
	 * @param _opts
	 *            コマンドオプション
	 * @return <code>0</code> : normal end<br>
	 *         <code>-1</code> : abnormal end
	 */
	public static int execCmd(Logger logger, ArrayList<String> stdoutLines,
			String _cmd, String... _opts) {
		int result = -1;

		// 「cmd.exe」経由で「echo|」を付けてコマンドを実行する
		List<String> cmd = new ArrayList<String>();
		cmd.add("cmd.exe");
		cmd.add("/c");
		cmd.add("echo|" + _cmd);

		if (_opts != null) {
			for (String opt : _opts) {
				cmd.add(opt);
			}
		}

		ProcessBuilder processBuilder = new ProcessBuilder(cmd);
		Process proc = null;
		InputStream stdoutStream = null;

		try {
			proc = processBuilder.start();
			// 標準エラーは別スレッドで読み捨てる(パイプが詰まってコマンドが止まらないように)
			new SanInputStreamThread(proc.getErrorStream()).start();

			stdoutStream = proc.getInputStream();
			BufferedReader stdOutReader = new BufferedReader(
					new InputStreamReader(stdoutStream));
			String line;

			// Lines are added one per element; existing entries in stdoutLines are kept.
			while ((line = stdOutReader.readLine()) != null) {
				stdoutLines.add(line);
			}

			// As in the StringBuffer overload, the result is 0 only for exit code 0.
			if (0 == proc.waitFor()) {
				// execution finish
				result = 0;
			}

			stdOutReader.close();
			stdoutStream.close();
			proc.getOutputStream().close();
			proc.getErrorStream().close();

		} catch (IOException e) {
			if (null != logger) {
				logger.severe(SanLogger.getStackTrace(e));
			}
		} catch (InterruptedException e) {
			if (null != logger) {
				logger.severe(SanLogger.getStackTrace(e));
			}
		} catch (Exception e) {
			if (null != logger) {
				logger.severe(SanLogger.getStackTrace(e));
			}
		}

		return result;
	}

	/**
	 * 指定したディレクトリ直下のstatus.batを使用したステータス問い合わせが可能であるかを返却します。
	 * 
	 * @param dirPath
	 *            状態問い合わせ先の親ディレクトリパス
	 * @param dirName
	 *            状態問い合わせ先のディレクトリ名
	 * 
	 * @return ステータスstatus.bat経由の問い合わせが可能な場合(trueを返却します) <br>
	 *         ステータスstatus.bat経由の問い合わせが可能でない場合 (falseを返却します)
	 */
	public static boolean isStatusBatSupport(String dirPath, String dirName) {

		// supervisor.properties is looked up in dirPath itself, while status.bat is looked up one
		// level down, in dirPath/dirName.
		File suTestFile = new File(String.format("%s%s%s",
		// プロセスファイルのパス
				dirPath,
				// パス区切り
				File.separator,
				// プロセス共通ファイル名
				FILENAME_SUPERVISOR_PROPERTIES));
		if (!suTestFile.exists()) {
			// supervisor.properties無のため対象外
			return false;

		} else {
			SanProperties supervisor = new SanProperties(suTestFile);

			// parseBoolean ignores case and gives false for a missing key; true is returned only
			// when both conditions hold.
			if (Boolean.parseBoolean(supervisor
					.getProperty(KEY_FUNCBIT_SERVICE_SURVEIL))
					&& SanStatus.isStatusBat(String.format("%s%s%s",
							dirPath, File.separator, dirName))) {

				// 状態の送信可
				return true;
			} else {
				// 状態の送信不可
			}
		}

		return false;
	}

	/**
	 * 指定したディレクトリ直下のstatus.bat経由で自プロセスのステータスコードを返却します。
	 * 
	 * @param dirPath
	 *            状態問い合わせ先のディレクトリパス
	 * 
	 * @return ステータスコード
	 */
	public static int getStatusCodeFromStatusBat(String dirPath) {

		// A fresh SanStatus reports StatusCode "0" until refresh replaces it. A failed run sets
		// "5", and output without a StatusCode line leaves "0". A non-numeric StatusCode makes
		// parseInt throw NumberFormatException to the caller.
		SanStatus sanStatus = new SanStatus(dirPath);

		// status.bat実行による状態問い合わせ
		sanStatus.refresh();

		// StatusCode取得
		return Integer.parseInt(sanStatus
				.getStatusInfoValue(SanStatus.STATUS_HEADER_STATUSCODE));
	}

}
