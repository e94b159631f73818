/*
 * Room database holding the report, file and Bluetooth data tables, handed out as one process-wide
 * instance through getInstance.
 */
package com.dorritro.btmobile.lib.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.dorritro.btmobile.lib.db.entity.BTCoreEntity
import com.dorritro.btmobile.lib.db.entity.FileEntity

@Database(entities = [ReportEntity::class, FileEntity::class, BTCoreEntity::class], version = 1, exportSchema = true)
abstract class AppDatabase : RoomDatabase() {
    abstract fun reportData(): ReportDao
    abstract fun fileDao(): FileDao
    abstract fun btCoreDao(): BtCoreDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * The volatile fast path skips locking once the database is built; the recheck inside
         * synchronized stops two threads from each building one.
         */
        fun getInstance(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }

        /**
         * The application context avoids holding an Activity; a version change without a migration
         * drops and recreates the tables.
         */
        private fun buildDatabase(context: Context) =
            Room.databaseBuilder(context.applicationContext,
                AppDatabase::class.java, "BTMobileLite.db")
                .fallbackToDestructiveMigration()
                .build()


    }
}
