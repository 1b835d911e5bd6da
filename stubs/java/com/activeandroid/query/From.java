// Stand-in for ActiveAndroid's From (com.activeandroid.query.From): the clauses of a select or delete on one model's table.
package com.activeandroid.query;

import android.database.DatabaseUtils;

import com.activeandroid.Database;
import com.activeandroid.Model;

import java.util.List;

public final class From {

    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private String mWhere;
    private String[] mArguments;
    private String mOrderBy;
    private String mGroupBy;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause) {
        mWhere = clause;
        return this;
    }

    /**
     * Each argument is bound, as text, to the next "?" of the clause.
     */
    public From where(String clause, Object... args) {
        mWhere = clause;
        mArguments = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            // A Boolean is bound here as the text true or false, while ActiveAndroid binds it as 1
            // or 0, so it will not match the 1 or 0 that Database.save writes.
            mArguments[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From groupBy(String groupBy) {
        mGroupBy = groupBy;
        return this;
    }

    /**
     * The matching rows; for a delete, deletes them and returns null.
     */
    public <T extends Model> List<T> execute() {
        if (mDelete) {
            Database.get(mType).delete(Database.tableName(mType), mWhere, mArguments);
            return null;
        }
        return Database.query(mType, sql("*", ""), mArguments);
    }

    public <T extends Model> T executeSingle() {
        List<T> models = Database.query(mType, sql("*", " LIMIT 1"), mArguments);
        return models.isEmpty() ? null : models.get(0);
    }

    public int count() {
        return (int) DatabaseUtils.longForQuery(Database.get(mType), sql("COUNT(*)", ""), mArguments);
    }

    private String sql(String columns, String limit) {
        return "SELECT " + columns + " FROM " + Database.tableName(mType)
                + (mWhere != null ? " WHERE " + mWhere : "")
                + (mGroupBy != null ? " GROUP BY " + mGroupBy : "")
                + (mOrderBy != null ? " ORDER BY " + mOrderBy : "") + limit;
    }
}
