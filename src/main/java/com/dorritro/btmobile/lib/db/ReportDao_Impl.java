package com.dorritro.btmobile.lib.db;

import android.database.Cursor;

import androidx.activity.ComponentActivity;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

/**
 * Room DAO for the report table. Reads and updates block the calling thread. Only insert suspends.
 */
public final class ReportDao_Impl implements ReportDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ReportEntity> __insertionAdapterOfReportEntity;

  private final EntityDeletionOrUpdateAdapter<ReportEntity> __deletionAdapterOfReportEntity;

  private final SharedSQLiteStatement __preparedStmtOfUpdateReport;

  private final SharedSQLiteStatement __preparedStmtOfUpdateReportForDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  /**
   * Every statement used by this DAO is built here against the same database, so all of them share
   * its transactions.
   */
  public ReportDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfReportEntity = new EntityInsertionAdapter<ReportEntity>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is sent as NULL through nullif, so an unsaved entity does not land on key 0
        // and the table assigns its key instead. Any other id that already exists makes OR REPLACE
        // remove the old row and write this one in its place, so every column is overwritten, not
        // merged.
        return "INSERT OR REPLACE INTO `report` (`id`,`user_id`,`type`,`battery_soh`,`battery_soc`,`battery_cca`,`battery_vol`,`battery_resistance`,`battery_type`,`battery_standard`,`battery_capacity`,`battery_ratings`,`battery_test_status`,`cranking_vol`,`cranking_time`,`cranking_min_vol`,`cranking_test_status`,`charging_loaded_vol`,`charging_noLoad_vol`,`charging_ripple`,`charging_test_status`,`device_type`,`test_report_id`,`has_upload`,`create_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReportEntity value) {
        // Bind positions follow the column list in the insert query one for one, from 1 to 25.
        // Adding, removing or reordering a column means shifting every later index here as well,
        // or values land in the wrong columns with no error raised.
        stmt.bindLong(1, value.getId());
        // A null user_id is stored as SQL NULL, and such rows can then never be found by the
        // "user_id = ?" queries in this class.
        if (value.getUser_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUser_id());
        }
        stmt.bindLong(3, value.getType());
        stmt.bindLong(4, value.getBattery_soh());
        stmt.bindLong(5, value.getBattery_soc());
        stmt.bindLong(6, value.getBattery_cca());
        stmt.bindDouble(7, value.getBattery_vol());
        stmt.bindDouble(8, value.getBattery_resistance());
        stmt.bindLong(9, value.getBattery_type());
        if (value.getBattery_standard() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getBattery_standard());
        }
        if (value.getBattery_capacity() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getBattery_capacity());
        }
        if (value.getBattery_ratings() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getBattery_ratings());
        }
        stmt.bindLong(13, value.getBattery_test_status());
        stmt.bindDouble(14, value.getCranking_vol());
        stmt.bindLong(15, value.getCranking_time());
        stmt.bindDouble(16, value.getCranking_min_vol());
        stmt.bindLong(17, value.getCranking_test_status());
        stmt.bindDouble(18, value.getCharging_loaded_vol());
        stmt.bindDouble(19, value.getCharging_noLoad_vol());
        stmt.bindDouble(20, value.getCharging_ripple());
        stmt.bindLong(21, value.getCharging_test_status());
        stmt.bindLong(22, value.getDevice_type());
        if (value.getTest_report_id() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getTest_report_id());
        }
        // has_upload is stored as a plain integer. The value 2 is the one written by
        // updateReportForDelete.
        stmt.bindLong(24, value.getHas_upload());
        // create_time is bound as a long here, and updateReport later matches rows on this exact
        // value.
        stmt.bindLong(25, value.getCreate_time());
      }
    };
    // Deletes by primary key alone. The id is the only value bound.
    this.__deletionAdapterOfReportEntity = new EntityDeletionOrUpdateAdapter<ReportEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `report` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ReportEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Shared statement: each acquire must be paired with a release, as in updateReport, so the
    // statement can be handed out again.
    this.__preparedStmtOfUpdateReport = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by create_time, not by id, so every report that shares that timestamp
        // gets the same test_report_id and has_upload. A null testReportId stores NULL in that
        // column.
        final String _query = "UPDATE report SET test_report_id = ?, has_upload = ? WHERE create_time = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateReportForDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // has_upload is set to 2 on every row carrying this test_report_id. A null testReportId
        // binds NULL, and "= NULL" is never true in SQL, so such a call changes no row.
        final String _query = "UPDATE report SET has_upload = 2 WHERE test_report_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM report WHERE id = ?";
        return _query;
      }
    };
  }

  /**
   * Deletes the row with this id without loading it first. An unknown id changes nothing.
   */
  @Override
  public void deleteById(final long id) {
    // Blocking calls must not run inside a suspending transaction; Room checks this before any
    // statement is touched.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    // The delete runs in its own transaction. If it throws, setTransactionSuccessful is skipped
    // and endTransaction rolls the change back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release sits in finally so the shared statement is handed back even when the delete fails;
      // it must not be used after this line.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void deleteReport(final ReportEntity report) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Only the entity's id is bound, so every other field of report is ignored. An id with no
      // row deletes nothing and raises no error.
      __deletionAdapterOfReportEntity.handle(report);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Looks up a single report by id. Returns null when no row matches.
   */
  @Override
  public ReportEntity getById(final String id) {
    final String _sql = "SELECT * FROM report WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.k(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.a(__db, _statement, false, null);
    try {
      // Column positions are fetched once by name, before any row is read, and reused for each
      // row, so the order of columns in SELECT * does not matter.
      final int _cursorIndexOfId = ComponentActivity.Api19Impl.J(_cursor, "id");
      final int _cursorIndexOfUserId = ComponentActivity.Api19Impl.J(_cursor, "user_id");
      final int _cursorIndexOfType = ComponentActivity.Api19Impl.J(_cursor, "type");
      final int _cursorIndexOfBatterySoh = ComponentActivity.Api19Impl.J(_cursor, "battery_soh");
      final int _cursorIndexOfBatterySoc = ComponentActivity.Api19Impl.J(_cursor, "battery_soc");
      final int _cursorIndexOfBatteryCca = ComponentActivity.Api19Impl.J(_cursor, "battery_cca");
      final int _cursorIndexOfBatteryVol = ComponentActivity.Api19Impl.J(_cursor, "battery_vol");
      final int _cursorIndexOfBatteryResistance = ComponentActivity.Api19Impl.J(_cursor, "battery_resistance");
      final int _cursorIndexOfBatteryType = ComponentActivity.Api19Impl.J(_cursor, "battery_type");
      final int _cursorIndexOfBatteryStandard = ComponentActivity.Api19Impl.J(_cursor, "battery_standard");
      final int _cursorIndexOfBatteryCapacity = ComponentActivity.Api19Impl.J(_cursor, "battery_capacity");
      final int _cursorIndexOfBatteryRatings = ComponentActivity.Api19Impl.J(_cursor, "battery_ratings");
      final int _cursorIndexOfBatteryTestStatus = ComponentActivity.Api19Impl.J(_cursor, "battery_test_status");
      final int _cursorIndexOfCrankingVol = ComponentActivity.Api19Impl.J(_cursor, "cranking_vol");
      final int _cursorIndexOfCrankingTime = ComponentActivity.Api19Impl.J(_cursor, "cranking_time");
      final int _cursorIndexOfCrankingMinVol = ComponentActivity.Api19Impl.J(_cursor, "cranking_min_vol");
      final int _cursorIndexOfCrankingTestStatus = ComponentActivity.Api19Impl.J(_cursor, "cranking_test_status");
      final int _cursorIndexOfChargingLoadedVol = ComponentActivity.Api19Impl.J(_cursor, "charging_loaded_vol");
      final int _cursorIndexOfChargingNoLoadVol = ComponentActivity.Api19Impl.J(_cursor, "charging_noLoad_vol");
      final int _cursorIndexOfChargingRipple = ComponentActivity.Api19Impl.J(_cursor, "charging_ripple");
      final int _cursorIndexOfChargingTestStatus = ComponentActivity.Api19Impl.J(_cursor, "charging_test_status");
      final int _cursorIndexOfDeviceType = ComponentActivity.Api19Impl.J(_cursor, "device_type");
      final int _cursorIndexOfTestReportId = ComponentActivity.Api19Impl.J(_cursor, "test_report_id");
      final int _cursorIndexOfHasUpload = ComponentActivity.Api19Impl.J(_cursor, "has_upload");
      final int _cursorIndexOfCreateTime = ComponentActivity.Api19Impl.J(_cursor, "create_time");
      final ReportEntity _result;
      // Only the first matching row is read. When nothing matches, the method returns null, not an
      // empty entity.
      if (_cursor.moveToFirst()) {
        _result = new ReportEntity();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        final String _tmpUser_id;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUser_id = null;
        } else {
          _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
        }
        _result.setUser_id(_tmpUser_id);
        _result.setType(_cursor.getInt(_cursorIndexOfType));
        _result.setBattery_soh(_cursor.getInt(_cursorIndexOfBatterySoh));
        _result.setBattery_soc(_cursor.getInt(_cursorIndexOfBatterySoc));
        _result.setBattery_cca(_cursor.getInt(_cursorIndexOfBatteryCca));
        // Real columns are read back with getFloat, so a value bound with bindDouble on insert
        // comes back at float precision only.
        _result.setBattery_vol(_cursor.getFloat(_cursorIndexOfBatteryVol));
        _result.setBattery_resistance(_cursor.getFloat(_cursorIndexOfBatteryResistance));
        _result.setBattery_type(_cursor.getInt(_cursorIndexOfBatteryType));
        final String _tmpBattery_standard;
        if (_cursor.isNull(_cursorIndexOfBatteryStandard)) {
          _tmpBattery_standard = null;
        } else {
          _tmpBattery_standard = _cursor.getString(_cursorIndexOfBatteryStandard);
        }
        _result.setBattery_standard(_tmpBattery_standard);
        final String _tmpBattery_capacity;
        if (_cursor.isNull(_cursorIndexOfBatteryCapacity)) {
          _tmpBattery_capacity = null;
        } else {
          _tmpBattery_capacity = _cursor.getString(_cursorIndexOfBatteryCapacity);
        }
        _result.setBattery_capacity(_tmpBattery_capacity);
        final String _tmpBattery_ratings;
        if (_cursor.isNull(_cursorIndexOfBatteryRatings)) {
          _tmpBattery_ratings = null;
        } else {
          _tmpBattery_ratings = _cursor.getString(_cursorIndexOfBatteryRatings);
        }
        _result.setBattery_ratings(_tmpBattery_ratings);
        _result.setBattery_test_status(_cursor.getInt(_cursorIndexOfBatteryTestStatus));
        _result.setCranking_vol(_cursor.getFloat(_cursorIndexOfCrankingVol));
        _result.setCranking_time(_cursor.getInt(_cursorIndexOfCrankingTime));
        _result.setCranking_min_vol(_cursor.getFloat(_cursorIndexOfCrankingMinVol));
        _result.setCranking_test_status(_cursor.getInt(_cursorIndexOfCrankingTestStatus));
        _result.setCharging_loaded_vol(_cursor.getFloat(_cursorIndexOfChargingLoadedVol));
        _result.setCharging_noLoad_vol(_cursor.getFloat(_cursorIndexOfChargingNoLoadVol));
        _result.setCharging_ripple(_cursor.getFloat(_cursorIndexOfChargingRipple));
        _result.setCharging_test_status(_cursor.getInt(_cursorIndexOfChargingTestStatus));
        _result.setDevice_type(_cursor.getInt(_cursorIndexOfDeviceType));
        final String _tmpTest_report_id;
        if (_cursor.isNull(_cursorIndexOfTestReportId)) {
          _tmpTest_report_id = null;
        } else {
          _tmpTest_report_id = _cursor.getString(_cursorIndexOfTestReportId);
        }
        _result.setTest_report_id(_tmpTest_report_id);
        _result.setHas_upload(_cursor.getInt(_cursorIndexOfHasUpload));
        _result.setCreate_time(_cursor.getLong(_cursorIndexOfCreateTime));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both steps sit in finally so the cursor is closed even when reading a column throws.
      _cursor.close();
      // This runs after the cursor is closed, in finally, so it happens on both the normal and the
      // failing path.
      _statement.l();
    }
  }

  /**
   * Returns every report stored for one user. A user with no reports gives an empty list.
   */
  @Override
  public List<ReportEntity> getByUserId(final String userId) {
    // A null userId binds NULL, and "user_id = NULL" never matches in SQL, so the result is then
    // an empty list. Rows come back with the highest id first.
    final String _sql = "SELECT * FROM report WHERE user_id = ? ORDER BY id desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.k(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.a(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = ComponentActivity.Api19Impl.J(_cursor, "id");
      final int _cursorIndexOfUserId = ComponentActivity.Api19Impl.J(_cursor, "user_id");
      final int _cursorIndexOfType = ComponentActivity.Api19Impl.J(_cursor, "type");
      final int _cursorIndexOfBatterySoh = ComponentActivity.Api19Impl.J(_cursor, "battery_soh");
      final int _cursorIndexOfBatterySoc = ComponentActivity.Api19Impl.J(_cursor, "battery_soc");
      final int _cursorIndexOfBatteryCca = ComponentActivity.Api19Impl.J(_cursor, "battery_cca");
      final int _cursorIndexOfBatteryVol = ComponentActivity.Api19Impl.J(_cursor, "battery_vol");
      final int _cursorIndexOfBatteryResistance = ComponentActivity.Api19Impl.J(_cursor, "battery_resistance");
      final int _cursorIndexOfBatteryType = ComponentActivity.Api19Impl.J(_cursor, "battery_type");
      final int _cursorIndexOfBatteryStandard = ComponentActivity.Api19Impl.J(_cursor, "battery_standard");
      final int _cursorIndexOfBatteryCapacity = ComponentActivity.Api19Impl.J(_cursor, "battery_capacity");
      final int _cursorIndexOfBatteryRatings = ComponentActivity.Api19Impl.J(_cursor, "battery_ratings");
      final int _cursorIndexOfBatteryTestStatus = ComponentActivity.Api19Impl.J(_cursor, "battery_test_status");
      final int _cursorIndexOfCrankingVol = ComponentActivity.Api19Impl.J(_cursor, "cranking_vol");
      final int _cursorIndexOfCrankingTime = ComponentActivity.Api19Impl.J(_cursor, "cranking_time");
      final int _cursorIndexOfCrankingMinVol = ComponentActivity.Api19Impl.J(_cursor, "cranking_min_vol");
      final int _cursorIndexOfCrankingTestStatus = ComponentActivity.Api19Impl.J(_cursor, "cranking_test_status");
      final int _cursorIndexOfChargingLoadedVol = ComponentActivity.Api19Impl.J(_cursor, "charging_loaded_vol");
      final int _cursorIndexOfChargingNoLoadVol = ComponentActivity.Api19Impl.J(_cursor, "charging_noLoad_vol");
      final int _cursorIndexOfChargingRipple = ComponentActivity.Api19Impl.J(_cursor, "charging_ripple");
      final int _cursorIndexOfChargingTestStatus = ComponentActivity.Api19Impl.J(_cursor, "charging_test_status");
      final int _cursorIndexOfDeviceType = ComponentActivity.Api19Impl.J(_cursor, "device_type");
      final int _cursorIndexOfTestReportId = ComponentActivity.Api19Impl.J(_cursor, "test_report_id");
      final int _cursorIndexOfHasUpload = ComponentActivity.Api19Impl.J(_cursor, "has_upload");
      final int _cursorIndexOfCreateTime = ComponentActivity.Api19Impl.J(_cursor, "create_time");
      // The list is sized to the row count up front. An empty result gives an empty list, never
      // null.
      final List<ReportEntity> _result = new ArrayList<ReportEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ReportEntity _item;
        _item = new ReportEntity();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        final String _tmpUser_id;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUser_id = null;
        } else {
          _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUser_id(_tmpUser_id);
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setBattery_soh(_cursor.getInt(_cursorIndexOfBatterySoh));
        _item.setBattery_soc(_cursor.getInt(_cursorIndexOfBatterySoc));
        _item.setBattery_cca(_cursor.getInt(_cursorIndexOfBatteryCca));
        _item.setBattery_vol(_cursor.getFloat(_cursorIndexOfBatteryVol));
        _item.setBattery_resistance(_cursor.getFloat(_cursorIndexOfBatteryResistance));
        _item.setBattery_type(_cursor.getInt(_cursorIndexOfBatteryType));
        final String _tmpBattery_standard;
        if (_cursor.isNull(_cursorIndexOfBatteryStandard)) {
          _tmpBattery_standard = null;
        } else {
          _tmpBattery_standard = _cursor.getString(_cursorIndexOfBatteryStandard);
        }
        _item.setBattery_standard(_tmpBattery_standard);
        final String _tmpBattery_capacity;
        if (_cursor.isNull(_cursorIndexOfBatteryCapacity)) {
          _tmpBattery_capacity = null;
        } else {
          _tmpBattery_capacity = _cursor.getString(_cursorIndexOfBatteryCapacity);
        }
        _item.setBattery_capacity(_tmpBattery_capacity);
        final String _tmpBattery_ratings;
        if (_cursor.isNull(_cursorIndexOfBatteryRatings)) {
          _tmpBattery_ratings = null;
        } else {
          _tmpBattery_ratings = _cursor.getString(_cursorIndexOfBatteryRatings);
        }
        _item.setBattery_ratings(_tmpBattery_ratings);
        _item.setBattery_test_status(_cursor.getInt(_cursorIndexOfBatteryTestStatus));
        _item.setCranking_vol(_cursor.getFloat(_cursorIndexOfCrankingVol));
        _item.setCranking_time(_cursor.getInt(_cursorIndexOfCrankingTime));
        _item.setCranking_min_vol(_cursor.getFloat(_cursorIndexOfCrankingMinVol));
        _item.setCranking_test_status(_cursor.getInt(_cursorIndexOfCrankingTestStatus));
        _item.setCharging_loaded_vol(_cursor.getFloat(_cursorIndexOfChargingLoadedVol));
        _item.setCharging_noLoad_vol(_cursor.getFloat(_cursorIndexOfChargingNoLoadVol));
        _item.setCharging_ripple(_cursor.getFloat(_cursorIndexOfChargingRipple));
        _item.setCharging_test_status(_cursor.getInt(_cursorIndexOfChargingTestStatus));
        _item.setDevice_type(_cursor.getInt(_cursorIndexOfDeviceType));
        final String _tmpTest_report_id;
        if (_cursor.isNull(_cursorIndexOfTestReportId)) {
          _tmpTest_report_id = null;
        } else {
          _tmpTest_report_id = _cursor.getString(_cursorIndexOfTestReportId);
        }
        _item.setTest_report_id(_tmpTest_report_id);
        _item.setHas_upload(_cursor.getInt(_cursorIndexOfHasUpload));
        _item.setCreate_time(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.l();
    }
  }

  /**
   * Writes one report, replacing any row with the same non-zero id, and resumes with its row id.
   */
  @Override
  public Object insert(final ReportEntity report, final Continuation<? super Long> $completion) {
    // Suspending variant: the work is wrapped in a Callable, and its Long result is delivered
    // through $completion.
    return CoroutinesRoom.a(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The insert, including any row it replaces, commits as one step. If it throws, nothing is
        // kept.
        __db.beginTransaction();
        try {
          // The returned Long is the row id of the written row. For an entity that came in with id
          // 0, this is the key the table assigned.
          final Long _result = __insertionAdapterOfReportEntity.insertAndReturnId(report);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Returns one user's reports that have the given has_upload value.
   */
  @Override
  public List<ReportEntity> queryByHasUpload(final String userId, final int hasUpload) {
    // The same NULL rule as in getByUserId applies: a null userId yields an empty list. No ORDER
    // BY is given, so callers must not rely on row order here.
    final String _sql = "SELECT * FROM report WHERE user_id = ? AND has_upload = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.k(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, hasUpload);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.a(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = ComponentActivity.Api19Impl.J(_cursor, "id");
      final int _cursorIndexOfUserId = ComponentActivity.Api19Impl.J(_cursor, "user_id");
      final int _cursorIndexOfType = ComponentActivity.Api19Impl.J(_cursor, "type");
      final int _cursorIndexOfBatterySoh = ComponentActivity.Api19Impl.J(_cursor, "battery_soh");
      final int _cursorIndexOfBatterySoc = ComponentActivity.Api19Impl.J(_cursor, "battery_soc");
      final int _cursorIndexOfBatteryCca = ComponentActivity.Api19Impl.J(_cursor, "battery_cca");
      final int _cursorIndexOfBatteryVol = ComponentActivity.Api19Impl.J(_cursor, "battery_vol");
      final int _cursorIndexOfBatteryResistance = ComponentActivity.Api19Impl.J(_cursor, "battery_resistance");
      final int _cursorIndexOfBatteryType = ComponentActivity.Api19Impl.J(_cursor, "battery_type");
      final int _cursorIndexOfBatteryStandard = ComponentActivity.Api19Impl.J(_cursor, "battery_standard");
      final int _cursorIndexOfBatteryCapacity = ComponentActivity.Api19Impl.J(_cursor, "battery_capacity");
      final int _cursorIndexOfBatteryRatings = ComponentActivity.Api19Impl.J(_cursor, "battery_ratings");
      final int _cursorIndexOfBatteryTestStatus = ComponentActivity.Api19Impl.J(_cursor, "battery_test_status");
      final int _cursorIndexOfCrankingVol = ComponentActivity.Api19Impl.J(_cursor, "cranking_vol");
      final int _cursorIndexOfCrankingTime = ComponentActivity.Api19Impl.J(_cursor, "cranking_time");
      final int _cursorIndexOfCrankingMinVol = ComponentActivity.Api19Impl.J(_cursor, "cranking_min_vol");
      final int _cursorIndexOfCrankingTestStatus = ComponentActivity.Api19Impl.J(_cursor, "cranking_test_status");
      final int _cursorIndexOfChargingLoadedVol = ComponentActivity.Api19Impl.J(_cursor, "charging_loaded_vol");
      final int _cursorIndexOfChargingNoLoadVol = ComponentActivity.Api19Impl.J(_cursor, "charging_noLoad_vol");
      final int _cursorIndexOfChargingRipple = ComponentActivity.Api19Impl.J(_cursor, "charging_ripple");
      final int _cursorIndexOfChargingTestStatus = ComponentActivity.Api19Impl.J(_cursor, "charging_test_status");
      final int _cursorIndexOfDeviceType = ComponentActivity.Api19Impl.J(_cursor, "device_type");
      final int _cursorIndexOfTestReportId = ComponentActivity.Api19Impl.J(_cursor, "test_report_id");
      final int _cursorIndexOfHasUpload = ComponentActivity.Api19Impl.J(_cursor, "has_upload");
      final int _cursorIndexOfCreateTime = ComponentActivity.Api19Impl.J(_cursor, "create_time");
      final List<ReportEntity> _result = new ArrayList<ReportEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ReportEntity _item;
        _item = new ReportEntity();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        final String _tmpUser_id;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUser_id = null;
        } else {
          _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUser_id(_tmpUser_id);
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setBattery_soh(_cursor.getInt(_cursorIndexOfBatterySoh));
        _item.setBattery_soc(_cursor.getInt(_cursorIndexOfBatterySoc));
        _item.setBattery_cca(_cursor.getInt(_cursorIndexOfBatteryCca));
        _item.setBattery_vol(_cursor.getFloat(_cursorIndexOfBatteryVol));
        _item.setBattery_resistance(_cursor.getFloat(_cursorIndexOfBatteryResistance));
        _item.setBattery_type(_cursor.getInt(_cursorIndexOfBatteryType));
        final String _tmpBattery_standard;
        if (_cursor.isNull(_cursorIndexOfBatteryStandard)) {
          _tmpBattery_standard = null;
        } else {
          _tmpBattery_standard = _cursor.getString(_cursorIndexOfBatteryStandard);
        }
        _item.setBattery_standard(_tmpBattery_standard);
        final String _tmpBattery_capacity;
        if (_cursor.isNull(_cursorIndexOfBatteryCapacity)) {
          _tmpBattery_capacity = null;
        } else {
          _tmpBattery_capacity = _cursor.getString(_cursorIndexOfBatteryCapacity);
        }
        _item.setBattery_capacity(_tmpBattery_capacity);
        final String _tmpBattery_ratings;
        if (_cursor.isNull(_cursorIndexOfBatteryRatings)) {
          _tmpBattery_ratings = null;
        } else {
          _tmpBattery_ratings = _cursor.getString(_cursorIndexOfBatteryRatings);
        }
        _item.setBattery_ratings(_tmpBattery_ratings);
        _item.setBattery_test_status(_cursor.getInt(_cursorIndexOfBatteryTestStatus));
        _item.setCranking_vol(_cursor.getFloat(_cursorIndexOfCrankingVol));
        _item.setCranking_time(_cursor.getInt(_cursorIndexOfCrankingTime));
        _item.setCranking_min_vol(_cursor.getFloat(_cursorIndexOfCrankingMinVol));
        _item.setCranking_test_status(_cursor.getInt(_cursorIndexOfCrankingTestStatus));
        _item.setCharging_loaded_vol(_cursor.getFloat(_cursorIndexOfChargingLoadedVol));
        _item.setCharging_noLoad_vol(_cursor.getFloat(_cursorIndexOfChargingNoLoadVol));
        _item.setCharging_ripple(_cursor.getFloat(_cursorIndexOfChargingRipple));
        _item.setCharging_test_status(_cursor.getInt(_cursorIndexOfChargingTestStatus));
        _item.setDevice_type(_cursor.getInt(_cursorIndexOfDeviceType));
        final String _tmpTest_report_id;
        if (_cursor.isNull(_cursorIndexOfTestReportId)) {
          _tmpTest_report_id = null;
        } else {
          _tmpTest_report_id = _cursor.getString(_cursorIndexOfTestReportId);
        }
        _item.setTest_report_id(_tmpTest_report_id);
        _item.setHas_upload(_cursor.getInt(_cursorIndexOfHasUpload));
        _item.setCreate_time(_cursor.getLong(_cursorIndexOfCreateTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.l();
    }
  }

  /**
   * Stores the upload result on the reports found by create_time. Every matching row is changed,
   * and none is changed when no create_time matches.
   */
  @Override
  public void updateReport(final String testReportId, final int hasUpload, final long create_time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReport.acquire();
    int _argIndex = 1;
    if (testReportId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, testReportId);
    }
    _argIndex = 2;
    // hasUpload is written as given. No range check is made here.
    _stmt.bindLong(_argIndex, hasUpload);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, create_time);
    // Binding is done before the transaction opens, so a failure while binding never leaves a
    // transaction open.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released in finally, after endTransaction, so it is returned on both
      // success and failure.
      __preparedStmtOfUpdateReport.release(_stmt);
    }
  }

  /**
   * Marks every report with this test_report_id by setting has_upload to 2. The rows themselves
   * are kept.
   */
  @Override
  public void updateReportForDelete(final String testReportId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReportForDelete.acquire();
    int _argIndex = 1;
    if (testReportId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, testReportId);
    }
    // The update commits only when executeUpdateDelete returns normally. Otherwise endTransaction
    // rolls it back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in finally returns the shared statement even when the update throws.
      __preparedStmtOfUpdateReportForDelete.release(_stmt);
    }
  }

  /**
   * No type converters are needed, because every column is bound as a long, a double or a string.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
