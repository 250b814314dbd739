package com.hw.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.IntWritable;
import org.apache.hadoop.io.SequenceFile;
import org.apache.hadoop.io.Text;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DecodeFileTest {
	
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	private File write(File file, String... values) throws IOException {
		SequenceFile.Writer writer = SequenceFile.createWriter(new Configuration(),
				SequenceFile.Writer.file(new Path(file.toURI())),
				SequenceFile.Writer.keyClass(IntWritable.class),
				SequenceFile.Writer.valueClass(Text.class));
		for(int i = 0; i < values.length; i++){
			writer.append(new IntWritable(100 + i), new Text(values[i]));
		}
		// The file is closed before any test reads it, so every appended record is present.
		writer.close();
		return file;
	}
	
	@Test
	public void fileToStandardOutput() throws IOException {
		File in = write(tmp.newFile("one file.seq"), "first", "second", "third");
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try{
			DecodeFile.main(new String[]{in.getPath()});
		}finally{
			// Restored in finally so a failing main cannot leave later tests printing into the
			// buffer.
			System.setOut(out);
		}
		// Only the values are printed, one per line in append order. The keys never appear.
		assertEquals("first\nsecond\nthird\n", buffer.toString());
	}
	
	@Test
	public void directoryToOutputFileOldestFirst() throws IOException {
		File dir = tmp.newFolder("in");
		write(new File(dir, "a.seq"), "a1", "a2");
		write(new File(dir, "b.seq"), "b1", "b2");
		// the file listed first gets the newer time, so only sorting puts the other first
		FileStatus[] listed = FileSystem.getLocal(new Configuration()).listStatus(new Path(dir.toURI()));
		File newer = new File(listed[0].getPath().toUri());
		File older = new File(listed[1].getPath().toUri());
		newer.setLastModified(2000000000000L);
		older.setLastModified(1000000000000L);
		// Listing order is not fixed, so the expected order follows whichever file received the
		// older timestamp.
		String expected = older.getName().startsWith("a") ? "a1\na2\nb1\nb2\n" : "b1\nb2\na1\na2\n";
		// a job output directory also holds an empty marker and a log subdirectory
		new File(dir, "_SUCCESS").createNewFile();
		new File(dir, "_logs").mkdir();
		
		File out = new File(tmp.getRoot(), "out.txt");
		DecodeFile.main(new String[]{dir.getPath(), out.getPath()});
		// The marker file and the log subdirectory add nothing, so only the two files' records
		// appear, oldest file first.
		assertEquals(expected, new String(Files.readAllBytes(out.toPath()), "UTF-8"));
	}
}
