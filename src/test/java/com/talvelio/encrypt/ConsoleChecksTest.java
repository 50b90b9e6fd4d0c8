/*
 * Runs the main methods of this package's Test class, JsonParseUtil and JsonPackUtil, each in its
 * own java process on the test class path, and compares their first lines of output.
 */
package com.talvelio.encrypt;

import static org.junit.Assert.assertEquals;

import com.pelnovik.util.JsonPackUtil;
import com.pelnovik.util.JsonParseUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;


/** The console self-checks run with plain java on the built classes. */
public class ConsoleChecksTest {

	/**
	 * Reads exactly count lines, then destroys the process so a main that keeps running can't
	 * block; if output ends early, the text null is appended.
	 */
	private static String firstLines(Class<?> main, int count) throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process process = new ProcessBuilder(java, "-Dfile.encoding=UTF-8", "-cp",
				System.getProperty("java.class.path"), main.getName()).redirectErrorStream(true).start();
		StringBuilder lines = new StringBuilder();
		try (BufferedReader out = new BufferedReader(
				new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
			for (int i = 0; i < count; i++) {
				lines.append(out.readLine()).append('\n');
			}
		} finally {
			process.destroy();
		}
		return lines.toString();
	}

	/**
	 * Written out in full because Test here names the package's own class.
	 */
	@org.junit.Test
	public void selfChecksPrintTheirResults() throws Exception {
		assertEquals("第1次相同\n第2次相同\n", firstLines(Test.class, 2));
		assertEquals("MA\n020aeb82b242\n", firstLines(JsonParseUtil.class, 2));
		String pack = firstLines(JsonPackUtil.class, 1);
		// Only the length and two fields are compared, so any order of the JSON keys passes.
		assertEquals("{\"R\":\"UOD\",\"CN\":\"44332234343\",\"NID\":5534}".length(), pack.trim().length());
		assertEquals(true, pack.contains("\"NID\":5534") && pack.contains("\"CN\":\"44332234343\""));
	}
}
