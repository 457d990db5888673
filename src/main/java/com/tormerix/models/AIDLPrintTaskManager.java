/*
 * Keeps print elements in one static list that every caller shares, in the order they were added.
 * Tasks are appended with addTask, read back by index, and removed all at once with clearTask.
 */
package com.tormerix.models;

import java.util.ArrayList;

public class AIDLPrintTaskManager {
    private static ArrayList<AIDLPrintModel> taskList = new ArrayList<AIDLPrintModel>();

    /**
     * 
     * @category 添加任务
     * @param task
     * @return int任务总个数
     */
    public static int addTask(AIDLPrintModel task) {
        taskList.add(task);
        // Returns the new count, so the first add returns 1.
        return taskList.size();
    }

    /**
     * 
     * @category 获取任务
     * @param position
     * @return AIDLPrintModel如果返回为null 则队列中无该任务
     */
    public static AIDLPrintModel getTask(int position) {
        if (taskList.size() == 0) {
            return null;
        }
        // An index equal to or past the size returns null instead of throwing; for example, with 3
        // tasks, index 3 gives null.
        if (position + 1 > taskList.size()) {
            return null;
        }

        return taskList.get(position);
    }
    /**
     * 
     * @category 清除任务
     * @return void
     */
    public static void clearTask() {
        taskList.clear();
    }
    
    public static int getTaskSize(){
    	return taskList.size();
    }
    
    public static boolean isEmpty(){
    	return taskList.size()== 0;
    }


}
