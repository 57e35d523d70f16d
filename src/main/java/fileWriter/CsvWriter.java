package fileWriter;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes the API's answers for one store to CSV files, header line first.
 */
public class CsvWriter {

	private String storeId;

	public CsvWriter(String storeId) {
		this.storeId = storeId;
	}

	public File writeToPayment(String answer) {
		return write(answer, "PAYMENT");
	}

	public File writeToItemRs(String answer) {
		return write(answer, "ITEMRS");
	}

	public File writeToCKHeader(String answer) {
		return write(answer, "CKHEADER");
	}

	/** The answer holds "columns" and "rows", each row an array of values in column order. */
	private File write(String answer, String name) {
		JSONObject json = new JSONObject(answer);
		File file = new File(storeId + "_" + name + ".csv");
		try (PrintWriter out = new PrintWriter(file)) {
			out.println(line(json.getJSONArray("columns")));
			for (Object row : json.getJSONArray("rows"))
				out.println(line((JSONArray) row));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return file;
	}

	private String line(JSONArray values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length(); i++) {
			String v = values.get(i).toString();
			if (v.contains(",") || v.contains("\"") || v.contains("\n"))
				v = "\"" + v.replace("\"", "\"\"") + "\"";
			sb.append(i > 0 ? "," : "").append(v);
		}
		return sb.toString();
	}
}
