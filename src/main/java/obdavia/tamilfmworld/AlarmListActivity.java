/*
 * Lists the saved alarms from the shared RadioUtils.alarms list. onResume refills that list
 * through RadioUtils.loadAlarms and then notifies the adapter, so an alarm saved in
 * AlarmSetActivity shows on return. A data observer keeps the empty view in step with the item
 * count.
 */
package obdavia.tamilfmworld;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import obdavia.ethiopiafmworld.R;
import obdavia.tamilfmworld.adapter.AlarmAdapter;

/**
 * The saved alarms, reloaded each time the screen shows; each can be removed, and a new one added
 * in AlarmSetActivity.
 */
public class AlarmListActivity extends AppCompatActivity {
    AlarmAdapter adapter;
    LinearLayout emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_list);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyView = (LinearLayout) findViewById(R.id.mEmptyView);
        adapter = new AlarmAdapter(this, RadioUtils.alarms, "alarm");
        recyclerView.setAdapter(adapter);
        // Only onChanged is overridden, so the empty view follows whole-list notifications such as
        // the one in onResume: it is VISIBLE with no items and GONE otherwise.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
        findViewById(R.id.add_alarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AlarmListActivity.this, AlarmSetActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reload has to come before the notify, or the adapter would redraw the old contents
        // of the shared list.
        RadioUtils.loadAlarms(this);
        adapter.notifyDataSetChanged();
    }
}
