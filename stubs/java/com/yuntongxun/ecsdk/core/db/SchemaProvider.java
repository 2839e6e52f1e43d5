/* Stand-in for the Yuntongxun ECSDK's core.db.SchemaProvider (the SDK is not served by any registry):
   describes a store's tables as the SQL statements that create them; DbSession runs them when it opens. */
package com.yuntongxun.ecsdk.core.db;

public interface SchemaProvider {

    /** CREATE TABLE / CREATE INDEX statements, run in order. */
    String[] getCreateSql();
}
