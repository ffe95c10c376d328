/*
 * Summarizes a load-test result file. Each line goes to a RecordFormat chosen by the formatClass
 * system property, and invalid lines are skipped. Valid lines feed overall and per-thread counts,
 * success counts, minimum, maximum and running mean of the time. Per-thread figures live in a
 * Hashtable from thread name to a five-slot double array. Dots mark progress, then the totals and
 * one block per thread print, with times cut to whole numbers.
 */
package com.obmerex.test.report;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class Report {
	public static void main(String[] args) throws IOException, InstantiationException, IllegalAccessException, ClassNotFoundException {
		String fileName="comm.old.csv";
		String className="com.obmerex.test.report.PerformanceRecordFormat";
		if(args.length>0)
			fileName=args[0];
		
		// The property overrides the default parser, e.g.
		// -DformatClass=com.obmerex.test.report.ShundePerformanceRecordFormat.
		className=System.getProperty("formatClass",className);
		
		File file=new File(fileName);
		BufferedReader reader=null;
		RecordFormat format=null;
		if(className!=null)
			format=(RecordFormat)Class.forName(className).newInstance();
		
		
		double minTime=0,maxTime=0,avgTime=0;
		long count=0,succCount=0;
		
		Hashtable threadResults=new Hashtable();
		
		try {
			reader=new BufferedReader(new FileReader(file));
			
			while(true){
				String line=reader.readLine();
				if(line==null)
					break;
				format.setRecord(line);
				
				if(!format.isValid())
					continue;
				
				count++;
				if(format.isSuccess())
					succCount++;
				
				long time=format.getTime();

				if(time<minTime)
					minTime=time;
				else if(time>maxTime)
					maxTime=time;
				
				// The first record resets min and max from their 0 start; later ones update the
				// mean step by step: times 100, 200, 300 give 100, then 150, then 200.
				if(count==1){
					avgTime=time;
					minTime=time;
					maxTime=time;
				}else{
					double intvl=(time-avgTime)/count;
					avgTime+=intvl;
				}
				
				String tname=format.getThreadName();
				double ttime=format.getTime();
				
				double[] result=(double[])threadResults.get(tname);
				
				if(result==null){
					// Slots are count, min, max, mean and successes; count starts at 0 because it
					// is incremented below.
					result=new double[5];
					result[0]=0;//count
					result[1]=ttime;//minTime
					result[2]=ttime;//maxTime
					result[3]=ttime;//avgTime
					result[4]=0;// success count
					threadResults.put(tname,result);
				}
				
				double tcount=result[0];//count
				double tminTime=result[1];	// minTime
				double tmaxTime=result[2];	// maxTime
				double tavgTime=result[3];	// avgTime
				double tsuccCount=result[4];


				tcount++; // count+1
				if(format.isSuccess())
					tsuccCount++;

				if(time<tminTime)
					tminTime=ttime;
				else if(time>tmaxTime)
					tmaxTime=ttime;

				
				if(tcount==1){
					tavgTime=ttime;
				}else{
					double intvl=(ttime-tavgTime)/tcount;
					tavgTime+=intvl;
				}
				// update.
				result[0]=tcount;
				result[1]=tminTime;
				result[2]=tmaxTime;
				result[3]=tavgTime;
				result[4]=tsuccCount;

				// A dot per 100 records and a line break per 8000, so 80 dots per line.
				if(count%100==0){
					log(".");
				}
				if(count!=0&& count%8000==0)
					log("\n");
			}
			
			
			
			log("\n--------------------------------------\n");
			log("Count:"+count+"\t\tSuccess:"+succCount+"\n");
			log("minTime:"+(long)minTime+"\n");
			log("maxTime:"+(long)maxTime+"\n");
			log("avgTime:"+(long)avgTime+"\n");

			
			// Threads print in Hashtable order, not sorted.
			Enumeration keys=threadResults.keys();
			while(keys.hasMoreElements()){
				String tname=(String)keys.nextElement();
				double[] result=(double[])threadResults.get(tname);
				
				log("\n\n------------------\n");
				log("Thread:"+tname+"\n");				
				log("Count:"+(long)result[0]+"\t\tSuccess:"+(long)result[4]+"\n");
				log("minTime:"+(long)result[1]+"\n");
				log("maxTime:"+(long)result[2]+"\n");
				log("avgTime:"+(long)result[3]+"\n");
				
			}
			
			
		} catch (FileNotFoundException e) {
			// Only a missing file is reported here; other read errors propagate out of main.
			log("File '"+fileName+"' not exists!");
		}finally{
			if(reader!=null)
				try{reader.close();}catch(Exception e){};
		}
	}

	private static void log(String msg) {
		System.out.print(msg);
		
	}
	
}
