/*
 * Dumps the values of Hadoop SequenceFiles as text, one per line, to standard output or a given
 * local file. main resolves the filesystem from the input path's URI. listFilesOrdered turns a
 * directory into its non-empty files, oldest first. getValues reads every record of each file and
 * keeps only the value's text, dropping keys.
 */
package com.hw.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.IOUtils;
import org.apache.hadoop.io.SequenceFile;
import org.apache.hadoop.io.Writable;
import org.apache.hadoop.util.ReflectionUtils;

public class DecodeFile {
	
	public static void main(String[] args) throws IOException {
		if(args.length < 1){
			System.err.println("Usage: DecodeFile <input-file-path> [<output-file>]");
			System.exit(1);
		}
		OutputStream outputStream = System.out;
		if(args.length > 1){
			String outputFileName = args[1];
			outputStream = new FileOutputStream(outputFileName);
		}
		// Uses the platform default charset; output is flushed only when close runs at the end.
		Writer writer = new OutputStreamWriter(outputStream);
		String uri = args[0];
		Configuration config = new Configuration();
		FileSystem fs = FileSystem.get(new Path(uri).toUri(), config);
		ArrayList<String> infos;
		for (Path inputPath : listFilesOrdered(fs, new Path(uri))) {
			infos = getValues(fs, config, inputPath);
			
			for(String info : infos){
				writer.write(info + "\n");
			}
		}
		writer.close();
	}
	
	/**
	 * Collects a whole file's values in memory before returning.
	 */
	public static ArrayList<String> getValues(FileSystem fs, Configuration config, Path file) throws IOException{
		ArrayList<String> values = new ArrayList<String>();
		SequenceFile.Reader reader = null;
		
		try{
			reader = new SequenceFile.Reader(fs, file, config);
			// The key and value classes come from the file header and are built by reflection, so
			// any Writable types can be read.
			Writable key = (Writable) ReflectionUtils.newInstance(reader.getKeyClass(), config);
			Writable value = (Writable) ReflectionUtils.newInstance(reader.getValueClass(), config);
			while(reader.next(key, value)){
				// next refills the same key and value objects, so the text is copied out on each
				// record.
				values.add(value.toString());
			}
			
		}finally{
			// closeStream accepts null, which covers a Reader constructor that throws.
			IOUtils.closeStream(reader);
		}
		return values;
	}
	
	public static ArrayList<Path> listFilesOrdered(FileSystem fs, Path path) throws IOException{
		ArrayList<Path> paths = new ArrayList<Path>();
		// Only one level is listed: subdirectories (such as _logs) and empty files (such as the
		// _SUCCESS marker) hold no records and are skipped; the other entries go to getValues.
		if(fs.getFileStatus(path).isDir()){
			FileStatus[] status = fs.listStatus(path);
			List<FileStatus> statusList = Arrays.asList(status);
			// oldest modification time first
			Collections.sort(statusList, new Comparator<FileStatus>(){
				@Override
				public int compare(FileStatus o1, FileStatus o2) {
					// Compares as longs with no subtraction; for times 1000 and 500 this returns
					// 1, so 500 sorts first.
					return new Long(o1.getModificationTime()).compareTo(new Long(o2.getModificationTime()));
				}
			});
			for(FileStatus fileStatus : statusList){
				if(!fileStatus.isDir() && fileStatus.getLen() > 0){
					paths.add(fileStatus.getPath());
				}
			}
		} else {
			// A single file is kept even if it is empty.
			paths.add(path);
		}
		return paths;
	}
}
