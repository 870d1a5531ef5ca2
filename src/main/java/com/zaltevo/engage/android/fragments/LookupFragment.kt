/*
 * Implements a phone number lookup screen: a text field that formats US numbers while they are
 * typed, a search button, and a swipeable list of past lookups. onCreateView wires the views and
 * builds the repositories that LookupNumberImpl combines, and onActivityCreated then hands that
 * object to a LookupViewModel factory. Each lookup goes from performLookup or the Enter key
 * through lookupNumber into the view model. Its two LiveData streams feed back here: one opens a
 * caller-details bottom sheet for a single result, and one fills the history adapter. A global
 * layout listener guesses whether the soft keyboard is showing, and the search button's click and
 * enabled state both depend on that guess.
 */
package com.zaltevo.engage.android.fragments

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zaltevo.engage.android.R
import com.zaltevo.engage.android.databinding.FragmentLookupBinding
import com.zaltevo.engage.android.lookup.DeviceInfoRepoImpl
import com.zaltevo.engage.android.lookup.callerdetailsactions.CallerDetailsActions
import com.zaltevo.engage.android.lookup.lookupnumber.LookupNumberDBRepoImpl
import com.zaltevo.engage.android.lookup.lookupnumber.LookupNumberImpl
import com.zaltevo.engage.android.lookup.lookupnumber.LookupNumberItem
import com.zaltevo.engage.android.lookup.lookupnumber.LookupNumberNetworkRepoImpl
import com.zaltevo.engage.android.lookup.registration.RegistrationDBRepoImpl
import com.zaltevo.engage.android.lookup.util.DeviceUtil
import com.zaltevo.engage.android.lookup.util.PhoneNumbersUtil
import com.zaltevo.engage.android.lookup.util.SwipeHelper
import com.zaltevo.engage.android.lookup.viewmodel.LookupViewModel
import com.zaltevo.engage.android.lookup.viewmodel.LookupViewModelFactory
import com.zaltevo.engage.android.services.Snacks
import com.zaltevo.engage.core.util.log.L
import com.google.android.material.button.MaterialButton
import com.google.android.material.internal.ViewUtils
import com.hbb20.CountryCodePicker

/**
 * Also acts as the history adapter's click callback, so tapping a history row opens the same
 * details sheet that a fresh lookup opens.
 */
class LookupFragment : Fragment(), LookupNumberAdapter.OnLookupInfoClicked {

    private val historyAdapter = LookupNumberAdapter(this)

    private lateinit var root: View
    private lateinit var emptyContent: View
    private lateinit var searchButton: MaterialButton
    private lateinit var lookupSearchCancel: TextView
    private lateinit var historyRV: RecyclerView
    private lateinit var historySRL: SwipeRefreshLayout
    private lateinit var countryCodePicker: CountryCodePicker
    private lateinit var etLookupNumber: EditText

    private lateinit var binding: FragmentLookupBinding

    /**
     * Written only by the global layout listener and read by the search button, which searches
     * when this is true and opens the keyboard when it is false.
     */
    private var keyBoardPresented: Boolean = false
    /**
     * Holds the layout listener so that onDetach can pass the same instance to
     * removeOnGlobalLayoutListener.
     */
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    private lateinit var lookupNumberNetworkRepoImpl: LookupNumberNetworkRepoImpl
    private lateinit var lookupNumberDBRepoImpl: LookupNumberDBRepoImpl
    private lateinit var registrationDBRepoImpl: RegistrationDBRepoImpl
    private lateinit var deviceInfoRepoImpl: DeviceInfoRepoImpl
    private lateinit var lookupNumberImpl: LookupNumberImpl
    private lateinit var lookupViewModel: LookupViewModel
    private lateinit var viewModelFactory: LookupViewModelFactory

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentLookupBinding.inflate(inflater)
        root = binding.root
        emptyContent = binding.lookupEmptyContent.root

        searchButton = binding.lookupSearchButton
        searchButton.setOnClickListener {
            // A first tap with the keyboard hidden only focuses the field and raises the keyboard;
            // a second tap, with the keyboard up, runs the lookup.
            if (keyBoardPresented) {
                performLookup()
            } else {
                triggerKeyboard()
            }
        }

        lookupSearchCancel = binding.lookupSearchCancel
        lookupSearchCancel.setOnClickListener(::cancelSearch)


        val activityRootView = root
        root.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (!isAdded) return
                
                // Compares the whole window's height with this fragment's root. A gap larger than
                // 80dp (converted to pixels for the device) is treated as a keyboard covering the
                // bottom of the screen.
                val heightDiff =
                    activityRootView.rootView.height - activityRootView.height
                val minKeyboardHeight = ViewUtils.dpToPx(requireContext(), 80)
                
                if (heightDiff > minKeyboardHeight) {
                    keyBoardPresented = true
                    searchButton.isEnabled = false

                    // 14 is the length of a fully formatted number such as "(415) 555-0123": 1 + 3
                    // + 2 + 3 + 1 + 4 characters. Shorter input leaves the button disabled while
                    // the keyboard is up.
                    if (etLookupNumber.length() == 14) {
                        searchButton.isEnabled = true
                    }
                } else {
                    // Keyboard hidden
                    searchButton.visibility = View.VISIBLE

                    keyBoardPresented = false
                    // With the keyboard hidden, the button is always enabled, because a tap then
                    // only opens the keyboard.
                    searchButton.isEnabled = true
                }

            }

        }.also { globalLayoutListener = it })

        countryCodePicker = binding.lookupPicker

        // Default country is US
        countryCodePicker.setCountryForNameCode("US")

        // setup RecyclerView
        historyRV = binding.lookupListRv
        historyRV.layoutManager = LinearLayoutManager(historyRV.context)
        historyRV.adapter = historyAdapter

        // assign repositories
        lookupNumberNetworkRepoImpl = LookupNumberNetworkRepoImpl()
        lookupNumberDBRepoImpl = LookupNumberDBRepoImpl(requireContext())
        registrationDBRepoImpl = RegistrationDBRepoImpl(requireContext())
        deviceInfoRepoImpl = DeviceInfoRepoImpl(requireContext())

        // All four repositories are created here in onCreateView, so onActivityCreated can rely on
        // lookupNumberImpl existing when it builds the view model factory.
        lookupNumberImpl =
            LookupNumberImpl(
                lookupNumberNetworkRepoImpl,
                lookupNumberDBRepoImpl,
                registrationDBRepoImpl,
                deviceInfoRepoImpl
            )


        etLookupNumber = binding.lookupSearchEt
        etLookupNumber.onFocusChangeListener =
            View.OnFocusChangeListener(::searchFocusChange)
        etLookupNumber.setOnKeyListener(onKey)
        // None of the overrides below call super, so the formatting comes entirely from these
        // three methods.
        etLookupNumber.addTextChangedListener(object :
            PhoneNumberFormattingTextWatcher() {

            private var backspacingFlag: Boolean = false
            private var editedFlag: Boolean = false
            // Distance of the cursor from the end of the text, so the cursor keeps the same offset
            // from the end after the text is rewritten.
            private var cursorComplement = 0

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                cursorComplement = s.length - etLookupNumber.selectionStart
                // A deletion replaces more characters than it inserts. This flag suppresses
                // reformatting, so backspacing over ") " or "-" is not undone at once.
                backspacingFlag = count > after
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Trimming drops leading and trailing spaces and control characters before the
                // length is checked against the 14-character formatted form.
                searchButton.isEnabled = s.toString().trim { it <= ' ' }.length == 14
            }

            override fun afterTextChanged(s: Editable) {
                val string = s.toString()

                val phone: String = string.replace("[^\\d]".toRegex(), "")

                // setText below calls this watcher again. editedFlag makes that nested call do
                // nothing but reset the flag, which stops endless recursion.
                if (!editedFlag) {

                    // Example: the digits "4155550" (7 of them) become "(415) 555-0"; everything
                    // after the sixth digit is kept, so extra digits are not cut off here.
                    if (phone.length >= 6 && !backspacingFlag) {

                        editedFlag = true
                        val ans = "(" + phone.substring(0, 3) + ") " +
                                phone.substring(3, 6) + "-" + phone.substring(6)
                        etLookupNumber.setText(ans)
                        etLookupNumber.setSelection(etLookupNumber.text.length - cursorComplement)
                    } else if (phone.length >= 3 && !backspacingFlag) {

                        // Example: typing the fourth digit of "4155" gives "(415) 5". With exactly
                        // three digits, "415" becomes "(415) ".
                        editedFlag = true
                        val ans = "(" + phone.substring(0, 3) + ") " +
                                phone.substring(3)
                        etLookupNumber.setText(ans)
                        etLookupNumber.setSelection(etLookupNumber.text.length - cursorComplement)

                    } else if (string.contains("[^\\d]{2,}".toRegex())) {
                        // Strips runs of two or more non-digits, such as formatting left behind
                        // after edits, back to plain digits, but only while the text is shorter
                        // than 6 characters and not during a backspace.
                        if (string.length < 6 && !backspacingFlag) {
                            editedFlag = true
                            etLookupNumber.setText(phone)
                            etLookupNumber.setSelection(etLookupNumber.text.length - cursorComplement)


                        }
                    }

                } else {
                    editedFlag = false
                }
            }
        })

        historySRL = binding.lookupListSRL
        // Pull-to-refresh reloads nothing here; it only ends the spinner at once.
        historySRL.setOnRefreshListener {
            historySRL.isRefreshing = false
        }

        // Swipe functions
        val swipeHelper = object : SwipeHelper(requireContext()) {
            override fun instantiateUnderlayButton(
                viewHolder: RecyclerView.ViewHolder?,
                underlayButtons: MutableList<SwipeHelper.UnderlayButton>?
            ) {
                val deleteColor = Color.parseColor("#FFD44342")
                // Each swiped row gets a single "Remove" button. Its position is the adapter
                // position of the row that was swiped.
                underlayButtons!!.add(SwipeHelper.UnderlayButton(
                    "Remove",
                    0,
                    deleteColor,
                    object : SwipeHelper.UnderlayButtonClickListener {
                        override fun onClick(pos: Int) {
                            removeLookupNumberItemHistory(pos)
                            // Recomputes the empty-list message from the adapter's current count
                            // right after asking the view model to delete.
                            onLookupHistoryLoaded()
                        }
                    },
                    requireContext()
                ))
            }
        }
        swipeHelper.attachToRecyclerView(historyRV)

        return binding.root
    }

    /**
     * Hides the cancel label even though losing focus would also hide it through
     * searchFocusChange.
     */
    private fun cancelSearch(view: View) {
        lookupSearchCancel.visibility = View.GONE
        etLookupNumber.clearFocus()
        hideKeyBoard()
    }

    /**
     * The cancel label is visible exactly while the number field has focus.
     */
    private fun searchFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            lookupSearchCancel.visibility = View.VISIBLE
        } else {
            lookupSearchCancel.visibility = View.GONE
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        
        viewModelFactory = LookupViewModelFactory(lookupNumberImpl)
        lookupViewModel = ViewModelProvider(this, viewModelFactory).get(LookupViewModel::class.java)
        // Every emitted result opens a new bottom sheet in the child fragment manager, tagged with
        // the looked-up number.
        lookupViewModel.lookupLV.observe(viewLifecycleOwner, Observer {
            val item = it
            val callerDetailsActions = CallerDetailsActions(requireContext())
            CallerDetailsViewBottomSheet(item, callerDetailsActions).show(
                childFragmentManager,
                item.number
            )
        })

        // The title and divider are shown only when the history has items. The adapter always gets
        // the list, null included, and the empty placeholder is then updated.
        lookupViewModel.lookupHistoryLV.observe(viewLifecycleOwner, Observer {
            if (it.isNullOrEmpty()) {
                binding.lookupSearchTitle.visibility = View.GONE
                binding.lookupSearchDivider.visibility = View.GONE
            } else {
                binding.lookupSearchTitle.visibility = View.VISIBLE
                binding.lookupSearchDivider.visibility = View.VISIBLE
            }
            historyAdapter.setLookupHistory(it)
            onLookupHistoryLoaded()
        })


    }

    override fun onDetach() {
        super.onDetach()
        // The listener went to the window's observer when the view was attached; the detached
        // root now has an observer of its own.
        requireActivity().window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
    }

    /**
     * Shows the placeholder when the adapter holds zero items and hides it otherwise.
     */
    internal fun onLookupHistoryLoaded() {
        showEmptyListMessage(historyAdapter.itemCount == 0)
    }

    private fun showEmptyListMessage(shouldShow: Boolean) {
        if (shouldShow) {
            emptyContent.visibility = View.VISIBLE
            // Once it is visible, the placeholder is moved to the bottom of its parent's drawing
            // order.
            sendViewToBack(emptyContent)
        }else{
            emptyContent.visibility = View.GONE
        }
    }

    /**
     * Checks run in a fixed order: hide the keyboard, require a connection, reject a leading 0 or
     * 1, then require at least 10 digits. Only input that passes all of them clears the field and
     * is looked up.
     */
    private fun performLookup() {
        val text = etLookupNumber.text.toString()

        val num = PhoneNumbersUtil.getStrippedNumber(text)

        // Hide Keyboard
        hideKeyBoard()

        if (!DeviceUtil.isOnline(requireContext())){
            Snacks.showErrorSnack(root, R.string.lookup_no_internet_connection)
            return
        }

        // A leading trunk digit is dropped and the rest is written back into the field, so the
        // user can correct it and search again. The formatting watcher then reformats that
        // rewritten text.
        if(num[0]=='0' || num[0]=='1'){
            etLookupNumber.text.clear()
            etLookupNumber.setText(num.drop(1))
            Snacks.showErrorSnack(root, R.string.lookup_zero_or_one_entered)
            return
        }

        if (num.length < 10){
            Snacks.showErrorSnack(root, R.string.lookup_invalid_number_entered)
            return
        }
        etLookupNumber.text.clear()
        lookupNumber(num)
    }

    /**
     * Handles Enter only on key release, so one press triggers at most one lookup.
     */
    private val onKey =
        View.OnKeyListener { _, keyCode, event ->

            if (((keyCode==KeyEvent.KEYCODE_ENTER)||
                        (keyCode==KeyEvent.KEYCODE_NUMPAD_ENTER)
                        )
                && event.action==KeyEvent.ACTION_UP) {
                // Unlike performLookup there is no 10-digit check on this path; the 14-character
                // formatted length gates it instead.
                if(etLookupNumber.length()==14) {// Lookup
                    L.d("Enter button on Keyboard pressed")

                    // Get number
                    val text = etLookupNumber.text.toString()

                    val num = PhoneNumbersUtil.getStrippedNumber(text)

                    // Hide Keyboard
                    hideKeyBoard()

                    if (!DeviceUtil.isOnline(requireContext())){
                        Snacks.showErrorSnack(root, R.string.lookup_no_internet_connection)
                        return@OnKeyListener false
                    }

                    if(num[0]=='0' || num[0]=='1'){
                        etLookupNumber.text.clear()
                        etLookupNumber.setText(num.drop(1))
                        Snacks.showErrorSnack(root, R.string.lookup_zero_or_one_entered)
                        return@OnKeyListener false
                    }

                    etLookupNumber.text.clear()
                    lookupNumber(num)
                }
                else if (((keyCode==KeyEvent.KEYCODE_ENTER)||
                            (keyCode==KeyEvent.KEYCODE_NUMPAD_ENTER)
                            )
                    && event.action==KeyEvent.ACTION_UP
                ) {
                    // Enter with an incomplete number shows the error and returns true, consuming
                    // the event; the other Enter paths return false.
                    Snacks.showErrorSnack(root, R.string.lookup_invalid_number_entered)
                    return@OnKeyListener true
                }

            }else {
                // Any other key event also hides the keyboard and shows the offline error whenever
                // the device is offline.
                if (!DeviceUtil.isOnline(requireContext())){
                    hideKeyBoard()
                    Snacks.showErrorSnack(root, R.string.lookup_no_internet_connection)
                }
            }
            false
        }

    /**
     * Results arrive asynchronously through lookupLV, observed in onActivityCreated.
     */
    private fun lookupNumber(number: String) {
        lookupViewModel.lookup(number)
    }

    /**
     * Turns a swiped row position into that row's number, which the view model uses as the key for
     * removal.
     */
    internal fun removeLookupNumberItemHistory(pos: Int) {
        lookupViewModel.removeItemHistory(historyAdapter.getLookupNumberItem(pos).number)
    }

    private fun triggerKeyboard() {
        etLookupNumber.requestFocus()
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_FORCED toggles the soft input on even when the field was not focused by a touch;
        // focus is requested first so the typing goes into the number field.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    /**
     * Uses the fragment view's window token, so this must run while the view exists.
     */
    private fun hideKeyBoard() {
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(requireView().windowToken, 0);
    }

    /**
     * Removing and re-adding at index 0 makes the child the first one drawn, so its siblings draw
     * on top of it.
     */
    private fun sendViewToBack(child: View) {
        val parent = child.parent as ViewGroup
        parent.removeView(child)
        parent.addView(child, 0)
    }

    /**
     * Hides the keyboard before opening the sheet so the two do not overlap on screen.
     */
    override fun onLookupItemClicked(lookupInfo: LookupNumberItem) {
        hideKeyBoard()
        val callerDetailsActions = CallerDetailsActions(requireContext())
        CallerDetailsViewBottomSheet(lookupInfo, callerDetailsActions).show(
            childFragmentManager,
            lookupInfo.number
        )
    }

    private fun fetchAccentColor(): Int {
        val typedValue = TypedValue()

        // Resolves the theme's colorAccent and falls back to 0 if the attribute has no value.
        val styledAttributes: TypedArray = requireContext().obtainStyledAttributes(typedValue.data, intArrayOf(android.R.attr.colorAccent))
        val color = styledAttributes.getColor(0, 0)

        // The TypedArray is recycled right after its one color is read.
        styledAttributes.recycle()

        return color
    }

}
