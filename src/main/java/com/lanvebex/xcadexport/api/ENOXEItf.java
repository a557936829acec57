package com.lanvebex.xcadexport.api;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import matrix.db.Context;

/**
 * The Interface ENOXEItf.
 */
public interface ENOXEItf {

	/**
	 * Execute expand.
	 *
	 * @param ctx the ctx
	 * @param jsonObj the json obj
	 * @return the result json
	 * @throws Exception the exception
	 */
	public JsonObject executeExpand(Context ctx, JsonObject jsonObj) throws Exception;

	/**
	 * Execute completion.
	 *
	 * @param ctx  the ctx
	 * @param args the args
	 * @return the result json
	 * @throws Exception the exception
	 */
	public JsonObject executeCompletion(Context ctx, JsonArray args) throws Exception;

	/**
	 * Gets the DO details.
	 *
	 * @param ctx  the ctx
	 * @param args the args
	 * @return the DO details
	 * @throws Exception the exception
	 */
	public JsonObject getDODetails(Context ctx, JsonObject args) throws Exception;

	/**
	 * Gets the download ticket.
	 *
	 * @param ctx  the ctx
	 * @param args the args
	 * @return the download ticket
	 * @throws Exception the exception
	 */
	public JsonObject getSingleDownloadTicket(Context ctx, JsonObject args) throws Exception;

	/**
	 * Validate.
	 *
	 * @param ctx  the ctx
	 * @param args the args
	 * @return the validation result
	 * @throws Exception the exception
	 */
	public JsonObject validate(Context ctx, JsonObject args) throws Exception;

}
