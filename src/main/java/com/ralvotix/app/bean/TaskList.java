/*
 * Reply of getTaskList: the tasks of the category asked for.
 */
package com.ralvotix.app.bean;

import java.util.List;

public class TaskList extends BaseObject {
	private List<TaskDetailBean> tasks;

	public List<TaskDetailBean> getTasks() {
		return tasks;
	}
}
