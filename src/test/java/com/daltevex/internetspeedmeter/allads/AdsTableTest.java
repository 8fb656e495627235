/*
 * Runs each of six AdsTable methods that count, read or delete ads with the application context.
 * After every call it checks that the table's database field has been closed again. Method
 * references as Consumer<Context> let one loop cover all six, in the listed order, on the same
 * table.
 */
package com.daltevex.internetspeedmeter.allads;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AdsTableTest {

    @Test
    public void everyReadAndDeleteClosesTheDatabaseItOpened() {
        Context context = RuntimeEnvironment.getApplication();
        AdsTable table = new AdsTable();
        List<Consumer<Context>> calls = Arrays.asList(table::Count, table::Counticon, table::GetAllAds,
                table::GetAllAdsicon, table::deleteAllRecords, table::deleteAllRecordsicon);
        for (Consumer<Context> call : calls) {
            call.accept(context);
            assertFalse(table.database.isOpen());
        }
    }
}
