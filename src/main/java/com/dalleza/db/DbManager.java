/*
 * Reads device rows through DBFlow, synchronously on the caller's thread. getDevList returns all
 * stored rows, and getCurrentDev returns the isUsed row, giving at most one model even when
 * several rows are flagged.
 */
package com.dalleza.db;

import com.dalleza.db.tables.UDPResultModel;
import com.dalleza.db.tables.UDPResultModel_Table;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.List;

public class DbManager {

	public  List<UDPResultModel> getDevList(){
		//select distinct * from UDPResultModel;
		return  SQLite.select().distinct().from(UDPResultModel.class).queryList();
	}

	public UDPResultModel getCurrentDev(){
		//select distinct * from UDPResultModel where isUsed=1;
		return  SQLite.select().distinct().from(UDPResultModel.class).where(UDPResultModel_Table.isUsed.is(true)).querySingle();
	}

}
