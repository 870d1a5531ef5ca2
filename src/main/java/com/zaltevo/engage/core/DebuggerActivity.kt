/*
 * Debug screen that stores overrides through EngageDebugUtil for the API endpoint, the
 * verification type, telemetry and system keys, and worker scheduling, and shows the stored values
 * back. onCreate wires each section's views, adapters and listeners, and after that every section
 * reads and writes storage only through EngageDebugUtil calls. One onItemSelected serves the
 * endpoint, telemetry, system and worker-configuration spinners, and it loads a key's stored value
 * into the matching radios or interval spinners. onResume re-reads the endpoint and verification
 * type so the screen matches storage whenever the activity returns. Worker overrides are saved as
 * pipe-joined strings of interval values and TimeUnit ordinals, and onItemSelected parses them
 * back with the same offsets.
 */
package com.zaltevo.engage.core

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import java.util.concurrent.TimeUnit

/**
 * Will set overrides for default SDK behavior.
 */
class DebuggerActivity : Activity(), AdapterView.OnItemSelectedListener {

    /**
     * These views are assigned in the init methods that onCreate runs, so touching one before
     * onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var telemetryEventSpinner: Spinner
    lateinit var telemetryRadioButtons: RadioGroup
    lateinit var systemEventSpinner: Spinner
    lateinit var systemRadioButtons: RadioGroup
    lateinit var endpointSpinner: Spinner
    lateinit var workerConfigurationSpinner: Spinner
    lateinit var workerTimeIntervalSpinner: Spinner
    lateinit var workerTimeIntervalUnitSpinner: Spinner
    lateinit var workerFlexIntervalSpinner: Spinner
    lateinit var workerFlexIntervalUnitSpinner: Spinner


    fun initOverrideSwitch() {
        val overrideSwitch = findViewById<Switch>(R.id.overrideSwitch)
        // Each click stores the switch's state after the toggle, so the stored override follows
        // what the user sees.
        overrideSwitch.setOnClickListener {
            EngageDebugUtil.setDailyWorkerTimeDelayOverride(overrideSwitch.isChecked, this)
        }
    }

    fun initEndpointSection() {
        endpointSpinner = findViewById(R.id.endpointspinner)
        val spAdapter = ArrayAdapter.createFromResource(
            this,
            R.array.endpoint_array,
            android.R.layout.simple_spinner_dropdown_item
        )
        endpointSpinner.adapter = spAdapter
        // The activity's own onItemSelected stores whichever endpoint string is picked, and this
        // includes selections made in code by updateEndpointSelection.
        endpointSpinner.onItemSelectedListener = this

        val radioGroup = findViewById<RadioGroup>(R.id.radiobtngroup)
        // Types are stored here as lowercase strings and read back as VerificationType values by
        // updateVerificationRadios. The -1 id that clearCheck reports matches no branch, so it
        // stores nothing.
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.pinradiobtn) {
                EngageDebugUtil.setVerificationType(this, "pin")
            } else if (checkedId == R.id.smsradiobtn) {
                EngageDebugUtil.setVerificationType(this, "sms")
            } else if (checkedId == R.id.pushradiobtn) {
                EngageDebugUtil.setVerificationType(this, "push")
            }
        }

        val clearButton = findViewById<Button>(R.id.clearOverride)
        clearButton.setOnClickListener {
            // The radios are cleared first: unchecking a button reports it as checked once more,
            // which would store its type again.
            radioGroup.clearCheck()
            // After both values are blanked, updateEndpointSelection finds no match among its
            // listed endpoints and selects the last array entry.
            EngageDebugUtil.setEndpoint(this, "")
            EngageDebugUtil.setVerificationType(this, "")
            updateEndpointSelection()
            updateVerificationRadios()
        }
    }

    fun initWorkerSection() {
        workerConfigurationSpinner = findViewById(R.id.workerConfiguration)
        val workerConfigurationAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            EngageDebugUtil.remoteSystemWorkerKeys
        )
        workerConfigurationSpinner.adapter = workerConfigurationAdapter
        workerConfigurationSpinner.onItemSelectedListener = this

        workerFlexIntervalSpinner = findViewById(R.id.workerFlexInterval)
        // Both interval spinners list the values 1 to 100, so position p holds p + 1;
        // onItemSelected relies on this when it subtracts 1.
        val list: ArrayList<Int> = ArrayList(100)
        for (i in 1..100) {
            list.add(i)
        }
        val flexIntervalAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            list
        )
        workerFlexIntervalSpinner.adapter = flexIntervalAdapter

        workerFlexIntervalUnitSpinner = findViewById(R.id.workFlexIntervalUnit)
        // Both unit spinners list MINUTES, HOURS and DAYS in ordinal order, so a unit's position
        // equals its ordinal minus 4.
        val flexUnitAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            listOf(TimeUnit.MINUTES, TimeUnit.HOURS, TimeUnit.DAYS)
        )
        workerFlexIntervalUnitSpinner.adapter = flexUnitAdapter

        workerTimeIntervalSpinner = findViewById(R.id.workerTimeInterval)
        val timeIntervalList: ArrayList<Int> = ArrayList(100)
        for (i in 1..100) {
            timeIntervalList.add(i)
        }
        val timeIntervalAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            timeIntervalList
        )
        workerTimeIntervalSpinner.adapter = timeIntervalAdapter

        workerTimeIntervalUnitSpinner = findViewById(R.id.workerTimeIntervalUnit)
        val workerIntervalUnitAdapter: ArrayAdapter<TimeUnit> = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            listOf(TimeUnit.MINUTES, TimeUnit.HOURS, TimeUnit.DAYS)
        )
        workerTimeIntervalUnitSpinner.adapter = workerIntervalUnitAdapter

        val setWorkerConfigButton = findViewById<Button>(R.id.setWorkerConfig)
        setWorkerConfigButton.setOnClickListener {
            // The override is written before clearWorkers is called, so each press saves first and
            // clears second.
            saveWorkerConfig()
            EngageDebugUtil.clearWorkers(this)
        }
    }

    fun initTelemetrySection() {
        val remoteTelemetryEvents = EngageDebugUtil.remoteTelemetryEventKeys
        val arrayAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, remoteTelemetryEvents)
        telemetryEventSpinner = findViewById(R.id.telemetryEventSpinner)
        telemetryEventSpinner.adapter = arrayAdapter
        telemetryEventSpinner.onItemSelectedListener = this

        telemetryRadioButtons = findViewById(R.id.telemetryradiobtngroup)
        // Writes the chosen value under the key currently selected in the telemetry spinner. When
        // updateTelemetryEventStatus checks a radio in code, this listener also fires and writes
        // back the value that was just read.
        telemetryRadioButtons.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.true_event_radio_btn) {
                EngageDebugUtil.setEventKeyOverride(this, telemetryEventSpinner.selectedItem as String, true)
            } else if (checkedId == R.id.false_event_radio_btn) {
                EngageDebugUtil.setEventKeyOverride(this, telemetryEventSpinner.selectedItem as String, false)
            }
        }
    }

    fun initSystemSection() {
        val remoteSystemEvents = EngageDebugUtil.remoteSystemKeys
        val arrayAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, remoteSystemEvents)
        systemEventSpinner = findViewById(R.id.systemSpinner)
        systemEventSpinner.adapter = arrayAdapter
        systemEventSpinner.onItemSelectedListener = this

        systemRadioButtons = findViewById(R.id.systemradiobtngroup)
        systemRadioButtons.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.true_system_radio_btn) {
                EngageDebugUtil.setSystemKeyOverride(this, systemEventSpinner.selectedItem as String, true)
            } else if (checkedId == R.id.false_system_radio_btn) {
                EngageDebugUtil.setSystemKeyOverride(this, systemEventSpinner.selectedItem as String, false)
            }
        }

        // Neither clear button re-reads the radios; they change only when a spinner selection
        // reaches onItemSelected.
        findViewById<Button>(R.id.systemOverride).setOnClickListener {
            EngageDebugUtil.clearSystemSharedPref(this)
        }

        // The telemetry clear button is wired here, in the system section.
        findViewById<Button>(R.id.eventOverride).setOnClickListener {
            EngageDebugUtil.clearTelemetrySharedPref(this)
        }

    }

    /**
     * Builds "interval|unitOrdinal", and appends "|flexInterval|flexUnitOrdinal" when the flex
     * spinner is enabled. For example, 15 HOURS with a flex of 5 MINUTES gives "15|5|5|4", and 30
     * MINUTES alone gives "30|4".
     */
    fun saveWorkerConfig() {
        val timeInterval = workerTimeIntervalSpinner.selectedItem
        val timeIntervalUnit = (workerTimeIntervalUnitSpinner.selectedItem as TimeUnit).ordinal

        var value = "$timeInterval|$timeIntervalUnit"

        // onItemSelected enables flex only for the daily worker key, so the clean worker key saves
        // the two-part form.
        if (workerFlexIntervalSpinner.isEnabled) {
            val flexInterval = workerFlexIntervalSpinner.selectedItem
            val flexIntervalUnit = (workerFlexIntervalUnitSpinner.selectedItem as TimeUnit).ordinal
            value += "|$flexInterval|$flexIntervalUnit"
        }

        val key = workerConfigurationSpinner.selectedItem as String
        EngageDebugUtil.setSystemWorkerKeyOverride(this, key, value)
    }



    fun updateVerificationRadios() {
        // Any other result, including no stored type, clears the group. Checking a button here
        // fires the group listener, which stores the same type again.
        when (EngageDebugUtil.getVerificationType(this)) {
            VerificationType.SMS -> findViewById<RadioButton>(R.id.smsradiobtn).isChecked = true
            VerificationType.PIN -> findViewById<RadioButton>(R.id.pinradiobtn).isChecked = true
            VerificationType.PUSH -> findViewById<RadioButton>(R.id.pushradiobtn).isChecked = true
            else -> findViewById<RadioGroup>(R.id.radiobtngroup).clearCheck()
        }
    }

    fun updateEndpointSelection() {
        // A stored endpoint that is one of the five listed is selected by its index in
        // endpoint_array. Any other stored value selects the last entry.
        when(val endpoint = EngageDebugUtil.getEndpoint(this)) {
            "https://api.region-a.example",
            "https://api.region-b.example",
            "https://stage-api.region-a.example",
            "https://new-test-api.region-c.example",
            "https://stage-api.region-c.example" -> endpointSpinner.setSelection(resources.getStringArray(R.array.endpoint_array).indexOf(endpoint))
            else -> endpointSpinner.setSelection(resources.getStringArray(R.array.endpoint_array).size - 1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.debuggeractivity)

        // Spinner selection callbacks arrive only after layout, so every lateinit field is
        // assigned before onItemSelected can read it.
        initEndpointSection()
        initOverrideSwitch()
        initTelemetrySection()
        initSystemSection()
        initWorkerSection()
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // One listener serves several spinners, so the spinner's id picks the branch; the interval
        // and unit spinners have no listener and never reach here. The spinner is the parent given,
        // as the selected view is null while the spinner has not been laid out.
        val spinner = (parent as Spinner)

        // Spinners with ids other than these four fall through and nothing happens.
        when (spinner.id) {
            R.id.telemetryEventSpinner -> {
                val telEvent = telemetryEventSpinner.getItemAtPosition(position) as String
                updateTelemetryEventStatus(telEvent)
            }
            R.id.systemSpinner -> {
                val sysEvent = systemEventSpinner.getItemAtPosition(position) as String
                updateSystemStatus(sysEvent)
            }
            R.id.endpointspinner -> {
                val endPoint = endpointSpinner.getItemAtPosition(position) as String
                EngageDebugUtil.setEndpoint(this, endPoint)
            }
            R.id.workerConfiguration -> {
                val key = workerConfigurationSpinner.getItemAtPosition(position) as String

                // Keys other than these two leave the interval spinners' enabled state as it was.
                when (key) {
                    "system_Work_Manager_Daily_Worker_Configuration" -> {
                        workerTimeIntervalSpinner.isEnabled = true
                        workerFlexIntervalSpinner.isEnabled = true
                        workerTimeIntervalUnitSpinner.isEnabled = true
                        workerFlexIntervalUnitSpinner.isEnabled = true
                    }

                    "system_Work_Manager_Clean_Worker_Configuration" -> {
                        workerTimeIntervalSpinner.isEnabled = true
                        workerFlexIntervalSpinner.isEnabled = false
                        workerTimeIntervalUnitSpinner.isEnabled = true
                        workerFlexIntervalUnitSpinner.isEnabled = false
                    }
                }

                // The stored string is parsed with the inverse of saveWorkerConfig's offsets. For
                // example, "15|5|5|4" gives time position 14, unit position 1 (HOURS), flex
                // position 4 and flex unit position 0 (MINUTES).
                val defaultValue = EngageDebugUtil.getSystemWorkerKeyOverride(this, key)

                if (defaultValue == null) {
                    // With no override, every spinner shows its first entry, which is 1 for the
                    // intervals and MINUTES for the units.
                    workerTimeIntervalSpinner.setSelection(0)
                    workerTimeIntervalUnitSpinner.setSelection(0)
                    workerFlexIntervalSpinner.setSelection(0)
                    workerFlexIntervalUnitSpinner.setSelection(0)
                } else {
                    // Stored intervals are the values 1..100 (index + 1); units are TimeUnit ordinals, MINUTES being 4
                    val defaults = defaultValue.split('|')
                    // A string that splits into any count other than 2 or 4 leaves the current
                    // selections unchanged. A two-part value leaves the flex spinners where they
                    // were.
                    when (defaults.size) {
                        2 -> {
                            workerTimeIntervalSpinner.setSelection(defaults[0].toInt() - 1)
                            workerTimeIntervalUnitSpinner.setSelection(defaults[1].toInt() - 4)

                        }
                        4 -> {
                            workerTimeIntervalSpinner.setSelection(defaults[0].toInt() - 1)
                            workerTimeIntervalUnitSpinner.setSelection(defaults[1].toInt() - 4)
                            workerFlexIntervalSpinner.setSelection(defaults[2].toInt() - 1)
                            workerFlexIntervalUnitSpinner.setSelection(defaults[3].toInt() - 4)
                        }
                        else -> {

                        }

                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Storage is re-read on every resume so the endpoint spinner and radios reflect it each
        // time the activity returns to the foreground.
        updateEndpointSelection()
        updateVerificationRadios()
    }

    fun updateSystemStatus(event: String) {
        findViewById<TextView>(R.id.systemStatus).text = "$event status:"
        val override = EngageDebugUtil.getSystemKeyOverride(this, event)

        // Clearing first means a key with no stored override shows neither radio, and the -1 id
        // this reports stores nothing.
        systemRadioButtons.clearCheck()

        if (override != null) {
            // String.toBoolean is true only for "true" in any letter case, so any other stored
            // text checks the false radio.
            when (override.toBoolean()) {
                true -> systemRadioButtons.check(R.id.true_system_radio_btn)
                false -> systemRadioButtons.check(R.id.false_system_radio_btn)
            }
        }
    }

    /**
     * Works the same way as updateSystemStatus, but for the telemetry key, its override and its
     * radios.
     */
    fun updateTelemetryEventStatus(event: String) {
        findViewById<TextView>(R.id.telemetryEventStatus).text = "$event status:"
        val override = EngageDebugUtil.getEventKeyOverride(this, event)

        telemetryRadioButtons.clearCheck()

        if (override != null) {
            when (override.toBoolean()) {
                true -> telemetryRadioButtons.check(R.id.true_event_radio_btn)
                false -> telemetryRadioButtons.check(R.id.false_event_radio_btn)
            }
        }
    }

    /**
     * Nothing is done when a spinner loses its selection.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {}

}
