/*
 * Drives a load test. perfromanceTest reads thread count, iterations, duration and a debug flag
 * from args, then builds one Testable and one PerformanceTest. It starts maxThread threads, and
 * all of them run that same instance. Each thread calls test() up to iteration times and prints
 * lines of thread name, index, OK or ERROR and elapsed ms, the comma layout
 * PerformanceRecordFormat parses. When a duration is given, the caller sleeps until that much time
 * has passed since start, then sets stop.
 */
package com.obmerex.test;

import java.util.Properties;
import java.util.Vector;

public class PerformanceTest implements Runnable{
	protected static int iteration=1;
	protected static int maxThread=1;
	private static int last=0; // 持续时间 单位 毫秒. 0 表示 执行到 iteration 次结束..
	/**
	 * volatile so worker threads see the caller's write; it is checked only between iterations, so
	 * a test() already running finishes.
	 */
	volatile boolean stop=false;
	

	private String configFile;
	private Testable testInstance;
	public PerformanceTest(String cfg){
		this.configFile=cfg;
	}
	public PerformanceTest(){
		
	}
	public static void perfromanceTest(String[] args,Class testClass,Class pTestClass) throws Exception{
		
		if(args.length>0)
			maxThread=Integer.parseInt(args[0]);
		
		if(args.length>1)
			iteration=Integer.parseInt(args[1]);
		
		if(args.length>2)
			last=Integer.parseInt(args[2]);

		
		if(args.length>3){
			boolean isDebug=Boolean.valueOf(args[3]).booleanValue();
			Settings.debugAble=isDebug;
		}
		Testable test=(Testable)testClass.newInstance();
		test.init(System.getProperties());
		PerformanceTest ptest=(PerformanceTest) pTestClass.newInstance();
		ptest.init(System.getProperties(),test);
		
		
		Vector tlist=new Vector();
		long beg=System.currentTimeMillis();
		for(int i=0;i<maxThread;i++){
			Thread t=new Thread(ptest,"t_"+i);
			tlist.add(t);
			t.start();
			// Sleeps 2 s after threads 0, 10, 20 and so on, so 25 threads take about 6 s to start;
			// that ramp counts toward last.
			if(i%10==0)
				Thread.sleep(2000);
		}
		
		
		if(last>0){ // max time .
			while(true){
				long curTime=System.currentTimeMillis();
				if(last>(curTime-beg))
					try{
						Thread.sleep(last-(curTime-beg));
					}catch(Exception e){}
				else{
					break;
				}
			}
			ptest.stop=true;
			System.out.println("Test is end!");
		}
		
	}
	private void init(Properties properties, Testable test) {
		this.testInstance=test;
		
	}
	public void run() {
		
		for(int j=0;j<iteration&&!stop;j++){
			long beg=System.currentTimeMillis();
			try {
				// do test.
				boolean result=testInstance.test();
				long curTime=System.currentTimeMillis();
				long intvl=(curTime-beg);
				
				if(result){
					log(j+",OK,"+intvl);
				}else{
					log(j+",ERROR,"+intvl);
				}
					
			} catch (Exception e) {
				long curTime=System.currentTimeMillis();
				long intvl=(curTime-beg);
				e.printStackTrace();
				log(j+",ERROR,"+intvl);
			}	
		}
	}
	private void log(String string) {
		System.out.println(Thread.currentThread().getName()+","+string);
		
	}
	private void trace(String string) {
		try {
			if(Settings.debugAble)
				System.out.println(string);
		} catch (Exception e) {
		}
		
	}
	
}
