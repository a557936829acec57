// Stand-in for the PLM platform's ENOX services: their session.
package com.lanvebex.enox.common.services.itf.def;

import java.util.Map;

import matrix.db.Context;

public interface IENOXContext {

	void init(Context context, Map<String, Object> options) throws Exception;

	void open(boolean readOnly) throws Exception;

	void startTransaction(boolean update, Object owner) throws Exception;

	void endTransaction() throws Exception;

	void close() throws Exception;
}
