/*
 * Writes a CSV file in the app's private storage. The constructor creates or truncates the file
 * and writes the header row, open() reopens it for appending, appendRecord() adds rows and close()
 * flushes and closes it. Calls must come in that order, because appendRecord and close use the
 * writer that open() creates. Every field is quoted, so a comma inside a value stays in one field.
 */
package com.velrabex.traxer;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

public class CommaSeparatedValuesFile {
	private static final String TAG = "CommaSeparatedValuesFile";
	
	private Context context;
	private BufferedWriter writer;
	private String filename;
	
	public CommaSeparatedValuesFile(Context context, String filename, List<String> columnNames)
	{
		Log.d(TAG, "constructor");
		
        this.context = context;
        this.filename = filename;
        
		try {
			FileOutputStream fileOut=context.openFileOutput(filename, Context.MODE_PRIVATE);
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fileOut));
			writeRecord(writer, columnNames);
			writer.close();
			fileOut.close();
		}
		catch(Exception e) {
			// A failure here is logged and not thrown, so the object is still built.
			Log.e(TAG, e.toString());
		}
	}
	
	public void open() throws FileNotFoundException
	{
		Log.d(TAG, "open()");
		
		writer = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE | Context.MODE_APPEND)));
	}

	public void close() throws IOException
	{
		Log.d(TAG, "close()");
		
		writer.close();
	}
	
	public void appendRecord(List<String> record) throws IOException
	{
		Log.d(TAG, "appendRecord()");
		
		writeRecord(writer, record);
	}

	private void writeRecord(BufferedWriter writer, List<String> fields) throws IOException
	{
		boolean firstEntry = true;
		for(String field : fields)
		{
			if(firstEntry) {
				firstEntry = false;
			}
			else {
				writer.write(",");
			}
			writer.write("\"");
			// A quote inside a field is doubled, as CSV reads it.
			writer.write(field.replace("\"", "\"\""));
			writer.write("\"");
		}
		
		// Example: fields [a, b"c] are written as "a","b""c" followed by a newline.
		writer.write("\n");
	}
}
