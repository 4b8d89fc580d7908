/*
 * Holds the key/value status of one process directory, starting from a fixed stopped state and
 * updated by running that directory's status.bat. refresh parses output lines of the form
 * "[Key]Value" into the map, and getStatusInfoValue reads them back.
 * getRMIStatusCodeFromStatusCode converts the reported StatusCode into the SanProcess status
 * numbers.
 */
package com.elbelio.lanvivan.util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * プロセスのステータス情報を扱うためのクラスです。<br>
 * ステータス情報はstatus.batを介して参照できます。<br>
 */
public class SanStatus {

	// status.batのファイル名
	public static final String FILENAME_STATUS_BAT = "status.bat";

	// サービス状態記録ファイル名
	public static final String FILENAME_STATUS_PROPERTIES = "status.properties";

	// ステータス=停止中のステータスコード
	public static final int STATUS_CODE_STOPPED = 0;

	// ステータス=待機中のステータスコード
	public static final int STATUS_CODE_READY = 1;

	// ステータス=開始処理中のステータスコード
	public static final int STATUS_CODE_INITIALIZING = 2;

	// ステータス=終了処理中のステータスコード
	public static final int STATUS_CODE_STOPPING = 3;

	// ステータス=警告のステータスコード
	public static final int STATUS_CODE_WARNING = 5;

	// ステータス=異常のステータスコード
	public static final int STATUS_CODE_FAILED = 8;

	// ステータス=停止文字列
	public static final String STATUS_STR_STOPPED = "Stopped";

	// ステータス=待機中文字列
	public static final String STATUS_STR_READY = "Ready";

	// ステータス=開始処理中文字列
	public static final String STATUS_STR_INITIALIZING = "Initializing";

	// ステータス=終了処理中文字列
	public static final String STATUS_STR_STOPPING = "Stopping";

	// ステータス=警告文字列
	public static final String STATUS_STR_WARNING = "Warning";

	// ステータス=異常文字列
	public static final String STATUS_STR_FAILED = "Failed";

	// 名称
	public static final String STATUS_HEADER_DSIPLAYNAME = "DisplayName";

	// ステータス
	public static final String STATUS_HEADER_STATUS = "Status";

	// ステータスコード
	public static final String STATUS_HEADER_STATUSCODE = "StatusCode";

	// TRBId
	public static final String STATUS_HEADER_TRBID = "TrbId";

	/**
	 * status.batの実行に失敗した時に返すTRBID
	 */
	public static final String TRBID_CMN_STATUSGET_ERROR = "TRSDSL000013";

	// プロセス状態のHash
	private HashMap<String, String> statusInfo;

	// 自プロセスのパス
	private String rmiDirPath = null;

	/**
	 * コンストラクター
	 * 
	 * @param dirPath
	 *            プロセスパス
	 */
	public SanStatus(String dirPath) {
		// These defaults stay until refresh overwrites them, and any key the script never prints
		// keeps its default.
		rmiDirPath = dirPath;
		statusInfo = new HashMap<String, String>();

		// 一度も状態を取得してない状態では下記を保持する
		// 固定値のため、直接Hashに格納する
		// 表示名
		statusInfo.put(STATUS_HEADER_DSIPLAYNAME, "RMI-API Server[KeyValue]");
		// ステータス
		statusInfo.put(STATUS_HEADER_STATUS, STATUS_STR_STOPPED);
		// ステータスコード
		statusInfo.put(STATUS_HEADER_STATUSCODE,
				String.valueOf(STATUS_CODE_STOPPED));
		// TRBID
		statusInfo.put(STATUS_HEADER_TRBID, "");
	}

	/**
	 * 指定したディレクトリ直下にstatus.batの存在有無を返却します。
	 * 
	 * @param dirPath
	 *            状態問い合わせ先のディレクトリパス
	 * @return status.batの存在有無 <br>
	 *         存在する場合(trueを返却します) <br>
	 *         存在しない場合(falseを返却します) <br>
	 */
	public static boolean isStatusBat(String dirPath) {
		File file = new File(String.format("%s%s%s", dirPath, File.separator,
				FILENAME_STATUS_BAT));
		if (file.exists()) {
			// status.batの存在
			return true;
		} else {
			// status.batの非存在
		}

		return false;
	}

	/**
	 * 状態を更新します。(メモリ上)
	 */
	public void refresh() {
		// status.bat経由で更新
		try {

			// 行単位で受け取る
			ArrayList<String> stdoutLines = new ArrayList<String>();

			// Runs through the list overload of execCmd with no logger, so launch errors are not
			// logged. Any exception thrown in this method is swallowed, leaving the map as it was
			// at that point.
			int nCommand = SanProcessUtility.execCmd(null, stdoutLines, String
					.format("%s%s%s",
							// プロセスのパス
							rmiDirPath,
							// パス区切り
							File.separator,
							// status.bat
							FILENAME_STATUS_BAT));

			// A non-zero result, from a failed launch or a non-zero exit, turns the status into
			// Warning with code 5 and the fixed TRBID; other keys keep their previous values.
			if (0 != nCommand) {
				// status.bat実行に失敗した場合

				statusInfo.put(STATUS_HEADER_STATUS, STATUS_STR_WARNING);
				statusInfo.put(STATUS_HEADER_STATUSCODE,
						String.valueOf(STATUS_CODE_WARNING));
				statusInfo.put(STATUS_HEADER_TRBID, TRBID_CMN_STATUSGET_ERROR);
				return;
			}

			// 正常に実行された場合は取得した値を格納する

			for (int i = 0; i < stdoutLines.size(); i++) {

				// "[キー]値" 形式の行を解析する
				Pattern pattern = Pattern.compile("^\\[(.+\\].*)");
				// The pattern needs a leading "[" and at least one character before a "]".
				// Example: "[StatusCode]1" gives key "StatusCode" and value "1", and "[TrbId]"
				// gives key "TrbId" and value "". Lines without a leading "[" are skipped, and a
				// later line with the same key overwrites an earlier one.
				Matcher m = pattern.matcher(stdoutLines.get(i));

				if (m.find()) {
					// status.bat
					String kv = m.group(1);

					String[] keyValue = { "", "" };

					int keyEnd = kv.indexOf("]");
					keyValue[0] = kv.substring(0, keyEnd);
					if (kv.length() > (keyEnd + 1)) {
						// valueが存在する場合
						keyValue[1] = kv.substring(keyEnd + 1);
					}
					statusInfo.put(keyValue[0], keyValue[1]);
				}
			}
		} catch (Exception e) {
			// 状態の更新失敗
		}
	}

	/**
	 * 状態のキー指定の値を返します。
	 * 
	 * @param key
	 *            状態項目名
	 * @return 状態項目の値
	 */
	public String getStatusInfoValue(String key) {
		return statusInfo.get(key);
	}

	/**
	 * プロセスのステータスコードをSan用プロセスステータスに変換して返す
	 * 
	 * @param statusCode
	 *            status.batより取得したステータスコード
	 * @return Sanのプロセス状態コード
	 */
	public static int getRMIStatusCodeFromStatusCode(int statusCode) {

		// Codes 0 to 3 keep their numbers, 5 stays 5 and 8 becomes STATUS_FAILED 4. Any other code
		// is returned unchanged, so 7 comes back as 7 and 4 as 4, which equals STATUS_FAILED. The
		// initial value is always replaced by the switch.
		int rmiStatusCode = SanProcess.STATUS_FAILED;

		// プロセスステータスの設定
		switch (statusCode) {
		case STATUS_CODE_STOPPED:
			// 停止中
			rmiStatusCode = SanProcess.STATUS_STOPPED;
			break;
		case STATUS_CODE_READY:
			// 待機中
			rmiStatusCode = SanProcess.STATUS_READY;
			break;
		case STATUS_CODE_INITIALIZING:
			// 開始処理中
			rmiStatusCode = SanProcess.STATUS_INITIALIZING;
			break;
		case STATUS_CODE_STOPPING:
			// 終了処理中
			rmiStatusCode = SanProcess.STATUS_STOPPING;
			break;
		case STATUS_CODE_FAILED:
			// 異常
			rmiStatusCode = SanProcess.STATUS_FAILED;
			break;
		case STATUS_CODE_WARNING:
			// 警告
			rmiStatusCode = SanProcess.STATUS_WARNING;
			break;
		default:
			// その他のステータスコードはそのまま返す
			rmiStatusCode = statusCode;
			break;
		}

		return rmiStatusCode;
	}

}
