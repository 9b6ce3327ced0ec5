/*
 * Checks that a license client file named DSLicSrv.txt can be found and read, then turns the
 * result into the name, specifications, value and status entries the base model collects. The
 * constructor picks a folder from the DSLS_CONFIG environment variable, or a fixed Windows
 * default. It then runs three checks in order and stops at the first failure, so a flag can only
 * be true if every earlier one is. The setCheck methods later read those flags and the static
 * config path to build HTML text and an ok or ko status, each under key "1".
 */
package com.lanvebex.manageddsls_checker.model;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Model_DSLicSrv extends AbstractModel {

	private static final String DEFAULT_WINDOWS_LICENSE_PATH = "C:\\ProgramData\\DassaultSystemes\\Licenses";
	private static final String LICENSE_FILE_NAME = "DSLicSrv";
	private static final Logger logger = LoggerFactory.getLogger(Model_DSLicSrv.class);
	/**
	 * Static, so the value read by the latest constructor is shared by every instance, and
	 * setCheckValue uses it to show which path was checked. It holds null when the variable is
	 * unset.
	 */
	private static String _dslsConfigPath = "";

	/**
	 * Constructs one instance to run the checks; the results only reach the debug log.
	 */
	public static void main(String[] args) {
		new Model_DSLicSrv();
	}

	public Model_DSLicSrv() {

		// get environment variable for DSLS
		_dslsConfigPath = System.getenv("DSLS_CONFIG");
		Path licenseDirPath = Paths.get("");

		// If DSLS_CONFIG is defined, verify the path
		try {
			// Blank or whitespace-only values count as unset and fall back to the default folder.
			if (_dslsConfigPath != null && !_dslsConfigPath.trim().isEmpty()) {
				Path dslsPath = Paths.get(_dslsConfigPath.trim());
				// Only a trailing ".txt" decides between file and folder. For example,
				// "D:\lic\DSLicSrv.txt" gives folder "D:\lic", while "D:\lic" is used as is. A
				// bare file name has no parent, so the folder becomes null and the existence check
				// then reports not found.
				if (!dslsPath.toString().endsWith(".txt")) {
					licenseDirPath = dslsPath; // assume it's a folder path
					logger.debug("Using DSLS_CONFIG folder path: " + licenseDirPath);
				} else {
					licenseDirPath = dslsPath.getParent(); // assume it's a file path
					logger.debug("Using DSLS_CONFIG file path, resolved folder: " + licenseDirPath);
				}
			} else {
				licenseDirPath = Paths.get(DEFAULT_WINDOWS_LICENSE_PATH); // fallback to default path
				logger.debug("DSLS_CONFIG not set, falling back to default: " + licenseDirPath);
			}

			// exist check
			if (!checkFileExists(licenseDirPath)) {
				logger.debug("File named 'DSLicSrv.txt' not found in: " + licenseDirPath);
				return;
			}
			fileExist_flag = true;

			// extension check
			if (!checkFileExtension(licenseDirPath)) {
				logger.debug("Invalid file extension: " + licenseDirPath);
				return;
			}
			fileExtension_flag = true;

			// read Access check
			Path licenseFilePath = licenseDirPath.resolve(LICENSE_FILE_NAME + ".txt");
			if (!checkReadAccess(licenseFilePath)) {
				logger.debug("No read access to file: " + licenseFilePath);
				return;
			}
			fileReadAccess_flag = true;

			// Result
			logger.debug("All checks passed for: " + licenseFilePath);

		} catch (InvalidPathException e) {
			logger.error("Invalid file path: " + e.getMessage());
		} catch (SecurityException e) {
			logger.error("Security manager blocked file access: " + e.getMessage());
		} catch (Exception e) {
			logger.error("Unexpected error: " + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Lists the folder and accepts any entry whose name starts with "DSLicSrv.txt". So
	 * "DSLicSrv.txt.txt" passes here but fails checkFileExtension, which is how a doubled
	 * extension is told apart from a missing file. Any exception, including one from a null or
	 * unlistable folder, yields false.
	 */
	private static boolean checkFileExists(Path dirPath) {
		try {
			if (Files.exists(dirPath) && Files.isDirectory(dirPath)) {
				try (Stream<Path> files = Files.list(dirPath)) {
					return files.anyMatch(path -> path.getFileName().toString().startsWith(LICENSE_FILE_NAME + ".txt"));
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Needs the exact name as a regular file, so a directory named DSLicSrv.txt fails this check.
	 */
	private static boolean checkFileExtension(Path dirPath) {
		// Check for the exact file name (DSLicSrv.txt)
		Path exactFilePath = dirPath.resolve(LICENSE_FILE_NAME + ".txt");
		return Files.exists(exactFilePath) && Files.isRegularFile(exactFilePath);
	}

	private static boolean checkReadAccess(Path path) {
		return Files.isReadable(path);

	}

	@Override
	protected void setCheckSpecifications() {
		List<String> specificationsList = new ArrayList<String>();
		specificationsList.add(
				"To get license server details, DSLicSrv.txt file should have:"
				                + "<br><br> 1) Single \".txt\" extension."
				                + "</li><br> 2) Read access for everyone on the client. "
				                + "</li><br> 3) Full path in the \"DSLS_CONFIG\" environment variable. "
				                + "</li><br><br>Please refer troubleshooting for more details"
						        + "<br><a href=\"https://docs.example/support/documentation/product/DS_License_Server/R2025x/DSLS-installation-and-configuration-guide.pdf#page=181&zoom=100,86,114\" target=\"_blank\">DSLS installation and configuration guide</a>"
		);
		_specificationsMap.put("1", specificationsList);
	}

	@Override
	protected void setCheckName() {
		_name = "<img src=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADQAAAAtCAYAAADhoUi4AAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAADsMAAA7DAcdvqGQAAAh+SURBVGhD3Zl7bFPXHce/85zrhHDzwDFW3k6WxizFaUYCdI7Ymi4aHRLuwkJVFY0pjElRKoHyB2ISEn+gRVrFH6iZVqEWgWCjojQaLFVbqCplFcOsrWnTWIM4pYmT5THHNQ5xjGM79fa78XFy4/heXztUm/hIUc45ftzzPY/fy9/5D4HHCBX7/9jw2An69o6c/wF8Mz443CE2EIXXaVGUlwU+m2Mjj5ZHJygSgGdsAn3/8KKXRDgW2LgEnFqFRh0PyQQHgBxGGKQtR1Awmm0cQ+qR9UyLT0UJwLy4aAgsgwEqSCVB0QqJsmoskBSQeYDDGe5ucjPOnr0Lo1Gb6I6m7nBkTy7u+F1E55Rmc6ptHTO2tPSnz5nbuyY7XRgyOjkGbmqK8rN14v93wH24lXrKmuqaKLlsY10QFbULNDQMa9ILX7ZSlXMvEYAB4O+0DXx6o6KK2t1uvrbF9P6ZxtSGB9wl2Dqvq60Z+7TnBm+4fr74Wp49Nqr6l2IbxHy+sXrVXunH5ZUdHFtdq+jkb7bFqtvq//rLZ73d/9eUMkAOm/9y3+fP+y6z55b0jfF2r2I3G7uo6/hgwt+vZb7dlfKZ/+AbNvPtwn0Olhc0DSDY3CnL8PbHfm4r+n+9/KPWn3PgYvEcNe7wsb/GNjeiTIjPaz3n81nP/bpkywOXZGSeMq4qqjXh4cIF7i68tlx1v6Zlu9i7z8Nzz1XvHT8H+Yk3H87f9/dH0uuZlZ/N7dpv/PXC9c1ua/c/e+7rr1t4SxnMsVvcRwAAAABJRU5ErkJggg==\" alt=\"\" /><div>License Client Configuration</div>";
	}

	@Override
	protected void setCheckValue() {
		List<String> valueList = new ArrayList<String>();
		String value = "Failed to get details";
		String filePath = "";
		String note = "<br><br> Note: \"DSLS_CONFIG\" is optional but if it is used then it takes precedence";
		// Uses the same rule as the constructor, so the path shown matches the source that was
		// checked. It shows the raw variable value, which may be a file path rather than the
		// folder.
		if (_dslsConfigPath != null && !_dslsConfigPath.trim().isBlank()) {
			filePath = _dslsConfigPath;
		} else {
			filePath = DEFAULT_WINDOWS_LICENSE_PATH;
		}
		// The branches rely on the cumulative flags. For example, existence true with extension
		// false means only a longer name such as DSLicSrv.txt.txt was found.
		if (fileExist_flag && fileExtension_flag && fileReadAccess_flag) {
			value = "All values for DSLicSrv.txt are as expected." + note;
		} else if (fileExist_flag && fileExtension_flag) {
			value = "DSLicSrv.txt file does not have read access"
					+ "<br><br><strong>What to do?</strong><br>Please change DSLicSrv.txt file access from File Properties >> Security >> Edit >> Your User Name >> Check Allow Read or Uncheck Deny Read"
					+ "<br>File Path: \"" + filePath + "\"" + note;
		} else if (fileExist_flag) {
			value = "DSLicSrv.txt file exist, but the file extension is not as per the requirement"
					+ "<br><br><strong>What to do?</strong><br>Please check full file name in File Properties >> Details >> Name to remove any additional extension."
					+ "<br>File Path: \"" + filePath + "\"" + note;
		} else {
			value = "DSLicSrv.txt file not found"
					+ "<br><br><strong>What to do?</strong><br>Please check for below directory:" + "<br>File Path: \""
					+ filePath + "\"" + note;
		}

		valueList.add(value);
		_valueMap.put("1", valueList);
	}

	@Override
	protected void setCheckStatus() {
		List<Map<String, String>> statusList = new ArrayList<Map<String, String>>();
		if (fileExist_flag && fileExtension_flag && fileReadAccess_flag) {
			Map<String, String> statusMap = new HashMap<String, String>();
			statusMap.put(AbstractModel.status_ok, "");
			statusList.add(statusMap);
		} else {
			Map<String, String> statusMap = new HashMap<String, String>();
			statusMap.put(AbstractModel.status_ko, "");
			statusList.add(statusMap);
			// The global status is only ever cleared here, so one failing check marks the overall
			// result failed, whatever the other models report.
			AbstractModel._globalStatus = false;
		}
		_statusMap.put("1", statusList);
	}

	// individual check flags
	private boolean fileExist_flag = false;
	private boolean fileExtension_flag = false;
	private boolean fileReadAccess_flag = false;

}
