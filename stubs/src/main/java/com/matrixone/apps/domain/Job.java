// Stand-in for the PLM platform: a background job, stored as an object and run as its job queue does.
package com.matrixone.apps.domain;

import com.matrixone.apps.domain.util.PropertyUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.RelationshipType;
import plm.store.PlmStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Job {

	private static final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");

	private String id;
	private String className;
	private String methodName;
	private String[] args;
	private String jobType;
	private String title;

	public Job() {
	}

	public Job(String className, String methodName, String[] args, boolean notify) {
		this.className = className;
		this.methodName = methodName;
		this.args = args;
	}

	public static Job getInstance(Context context, String id) {
		Job job = new Job();
		job.id = id;
		return job;
	}

	public void setJobType(String symbolicName) {
		jobType = symbolicName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void createAndSubmit(Context context) throws Exception {
		PlmStore store = PlmStore.get();
		id = (String) store.create(PropertyUtil.getSchemaProperty(context, jobType), "Job", context.getUser(),
				"Submitted").get("physicalid");
		store.set(id, "attribute[Title]", title);
		store.set(id, "attribute[ProgramArguments]", URLEncoder.encode(args[0], StandardCharsets.UTF_8));
		Map<String, String> jobArgs = new HashMap<>();
		jobArgs.put("Job ID", id);
		String[] packedArgs = JPO.packArgs(jobArgs);
		new Thread(() -> {
			try {
				store.set(id, "current", "Running");
				Class<?> jobClass = Class.forName(className);
				Object program = jobClass.getConstructor(Context.class, String[].class).newInstance(context, packedArgs);
				jobClass.getMethod(methodName, Context.class, String[].class).invoke(program, context, args);
			} catch (Exception e) {
				_log.error("Job " + id + " failed", e);
			}
		}, "Job-" + id).start();
	}

	public void setStartDate(Context context) {
		setAttribute("Start Date", Instant.now().toString());
	}

	public void setProgressPercent(int percent) {
		setAttribute("Progress Percent", Integer.toString(percent));
	}

	public void setCurrentActivity(String activity) {
		setAttribute("Current Activity", activity);
	}

	public void setErrorMessage(String message) {
		setAttribute("Error Message", message);
	}

	public void finish(Context context, String status) {
		PlmStore.get().set(id, "current", "Completed");
		setAttribute("Completion Status", status);
	}

	public void addRelatedObject(Context context, RelationshipType type, Boolean isFrom, String objectId) {
		PlmStore.get().connect(type.toString(), id, objectId);
	}

	private void setAttribute(String name, String value) {
		PlmStore.get().set(id, "attribute[" + name + "]", value == null ? "" : value);
	}
}
