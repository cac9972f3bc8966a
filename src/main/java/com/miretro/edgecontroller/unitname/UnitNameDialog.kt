/*
 * Shows a frameless alert dialog with a text field for the unit name. The field is filled from the
 * view model's name stream and capped at a fixed length. Save passes the typed text to the view
 * model, and Cancel only dismisses. The subscription that fills the field lasts until the fragment
 * is destroyed.
 */
package com.miretro.edgecontroller.unitname

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputFilter
import android.widget.EditText
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders

import com.miretro.edgecontroller.R
import com.miretro.edgecontroller.databinding.DialogUnitNameBinding
import com.miretro.edgecontroller.utils.Constants
import com.miretro.edgecontroller.utils.Log

import io.reactivex.disposables.CompositeDisposable

internal const val TAG = "UNAD"

/**
 * This Dialog Fragment allows the user to set the name of their device
 */
class UnitNameDialog : DialogFragment() {

    private lateinit var viewModel: IUnitName.ViewModel
    private val compositeDisposable = CompositeDisposable()

    private lateinit var unitNameText: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme)
        // The view model is scoped to this fragment, so it survives configuration changes of the
        // dialog but is not shared with other screens.
        viewModel = ViewModelProviders.of(this).get(UnitNameViewModelImpl::class.java)
    }

    override fun onDestroy() {
        // Clearing here stops the text field updates started in onCreateDialog.
        compositeDisposable.clear()
        super.onDestroy()
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Log.d(TAG, "onCreateDialog")
        // Throws if the fragment is not attached to an activity.
        val context = activity!!
        val layoutInflater = context.layoutInflater
        val binding: DialogUnitNameBinding =
            DataBindingUtil.inflate(layoutInflater, R.layout.dialog_unit_name, null, false)
        binding.viewModel = viewModel

        val builder = AlertDialog.Builder(context)
            .setPositiveButton(getString(R.string.button_save)) { dialogInterface: DialogInterface, _: Int ->
                val name = unitNameText.text.toString()
                Log.d(TAG, "setUnitName $name")
                // The text is read when Save is clicked, so it includes any edits the user made
                // after the field was filled.
                viewModel.setUnitName(name)
                dialogInterface.dismiss()
            }
            .setNegativeButton(getString(R.string.button_cancel)) { dialogInterface: DialogInterface, _: Int ->
                dialogInterface.dismiss()
            }
        builder.setView(binding.root)

        // Must be assigned before the subscription below, because the subject replays its latest
        // value as soon as it is subscribed and that callback writes to this field.
        unitNameText = binding.root.findViewById(R.id.unit_name_dialog_text)
        unitNameText.filters = arrayOf(InputFilter.LengthFilter(Constants.UNIT_NAME_MAX_LENGTH))

        compositeDisposable.add(
            viewModel.unitNameBehaviorSubject.subscribe {
                Log.d(TAG, "unitName=$it")
                // A later emission, for example from fresh system info, overwrites whatever the
                // user has typed.
                unitNameText.setText(it, TextView.BufferType.EDITABLE)
            }
        )

        return builder.create()
    }

}
