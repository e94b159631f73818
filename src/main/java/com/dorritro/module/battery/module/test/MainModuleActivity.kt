/*
 * Hosts the battery, charging and cranking test fragments in one shared frame behind a row of test
 * buttons. initParams builds the three fragments, or on recreation finds the restored ones by tag,
 * then hides the frame so the screen opens on the button list. initViews gives each open and close
 * button a listener built around this activity, and lets the command button run one background
 * command sequence at a time through cmdJob.
 */
package com.dorritro.module.battery.module.test

import app.battery.test.listener3.BatteryTestCloseListener
import app.battery.test.listener3.BatteryTestOpenListener
import app.battery.test.listener3.ChargingTestOpenListener
import app.battery.test.listener3.CrankingTestOpenListener
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.dorritro.btmobile.lib.ktbase.BaseActivity
import com.dorritro.btmobile.lib.ktbase.BasePresenter
import com.dorritro.module.battery.R
import com.dorritro.module.battery.module.batterytest.BatteryTestFragment
import com.dorritro.module.battery.module.chargingtest.ChargingTestFragment
import com.dorritro.module.battery.module.crankingtest.CrankingTestFragment
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MainModuleActivity : BaseActivity<BasePresenter<Any>>() {
    companion object {
        const val initialState = 0
    }

    /**
     * Set only in initParams, either freshly built or found by tag; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var batteryTestFragment: BatteryTestFragment
    lateinit var chargingTestFragment: ChargingTestFragment
    lateinit var crankingTestFragment: CrankingTestFragment
    @JvmField
    val fragmentManager: FragmentManager = supportFragmentManager
    /** The command sequence now running; a tap while it runs starts no second one. */
    private var cmdJob: Job? = null

    override fun getLayoutId(): Int {
        return R.layout.battery_activity_module_main
    }

    override fun initViews() {
        // Button numbering does not follow fragment order: test1 opens cranking, test2 battery and
        // test3 charging.
        findViewById<Button>(R.id.battery_test_test1).setOnClickListener(CrankingTestOpenListener(this))
        findViewById<Button>(R.id.battery_test_test2).setOnClickListener(BatteryTestOpenListener(this))
        findViewById<Button>(R.id.battery_test_test3).setOnClickListener(ChargingTestOpenListener(this))
        findViewById<Button>(R.id.battery_test_back).setOnClickListener(BatteryTestCloseListener(this))
        findViewById<Button>(R.id.battery_test_cmd).setOnClickListener {
            // isActive turns false once the job finishes or is cancelled, and on the first tap
            // cmdJob is null, which is not equal to true, so both cases go on to launch.
            if (cmdJob?.isActive == true) return@setOnClickListener
            // GlobalScope.launch with no dispatcher runs on Dispatchers.Default, off the main
            // thread; the returned Job is stored for the check above.
            cmdJob = GlobalScope.launch {
                runTestCommandSequence()
            }
        }
    }

    @SuppressLint("CommitTransaction")
    override fun initParams(bundle: Bundle?) {
        val fragmentTransaction: FragmentTransaction
        // A non-null bundle means recreation from saved state, where the fragment manager has
        // already restored the fragments, so they are looked up by the class-name tags used when
        // adding them. Each as cast throws if its tag finds nothing.
        if (bundle != null) {
            batteryTestFragment =
                fragmentManager.findFragmentByTag(BatteryTestFragment::class.java.simpleName) as BatteryTestFragment
            chargingTestFragment =
                fragmentManager.findFragmentByTag(ChargingTestFragment::class.java.simpleName) as ChargingTestFragment
            crankingTestFragment =
                fragmentManager.findFragmentByTag(CrankingTestFragment::class.java.simpleName) as CrankingTestFragment
            fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.show(batteryTestFragment)
            fragmentTransaction.show(chargingTestFragment)
            fragmentTransaction.show(crankingTestFragment)
            fragmentTransaction.commit()
        } else {
            // On first start all three fragments go into the same test_frame container under their
            // class-name tags, which lets the branch above find them later.
            batteryTestFragment = BatteryTestFragment()
            chargingTestFragment = ChargingTestFragment()
            crankingTestFragment = CrankingTestFragment()
            fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.add(
                R.id.test_frame,
                batteryTestFragment,
                BatteryTestFragment::class.java.simpleName
            )
            fragmentTransaction.add(
                R.id.test_frame,
                chargingTestFragment,
                ChargingTestFragment::class.java.simpleName
            )
            fragmentTransaction.add(
                R.id.test_frame,
                crankingTestFragment,
                CrankingTestFragment::class.java.simpleName
            )
            fragmentTransaction.commit()
        }
        // Whichever branch ran, the screen starts with the frame and back button hidden and only
        // the test button row visible.
        findViewById<FrameLayout>(R.id.test_frame).visibility = View.GONE
        findViewById<Button>(R.id.battery_test_back).visibility = View.GONE
        findViewById<LinearLayout>(R.id.test_buttons).visibility = View.VISIBLE
    }

    override fun initData() {
    }
}
