/*
 * Shows a consent dialog before login with two checkboxes, one for the privacy policy and terms,
 * one for services, beside texts whose marked words are enlarged and tappable. onCreateView finds
 * each marked word by searching the full string, then attaches click and size spans to that range.
 * Most spans open a web page; the "more" word of the first text shows or hides an extra services
 * text instead. Send closes the dialog only when both boxes are checked and otherwise shows a
 * snackbar, while decline closes it at once. onDismiss then hands the result and the login type to
 * the target fragment.
 */
package us.elrotro.conferenceapp2.module.login

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.meetingapplication.play.R

import kotlinx.android.synthetic.main.gdpr_login_dialog.view.*

import us.elrotro.conferenceapp2.utils.CustomClickableSpan

/**
 * The listener fragment is kept as the target fragment and the login type in the arguments, so the
 * framework can recreate the dialog through its empty constructor.
 */
class GDPRDialog() : DialogFragment() {

    /**
     * The listener must be a Fragment, or the cast throws ClassCastException; the request code 0
     * is not read anywhere in this class.
     */
    constructor(permissionsListnner: IsGDPRApproved, loginType: LoginType) : this() {
        setTargetFragment(permissionsListnner as Fragment, 0)
        arguments = Bundle().apply { putSerializable("loginType", loginType) }
    }

    /**
     * Casts targetFragment on every access, so after recreation it reaches whichever fragment the
     * framework restored as target.
     */
    val permissionsListnner: IsGDPRApproved
        get() = targetFragment as IsGDPRApproved
    /**
     * Throws if the dialog was created through the empty constructor alone, since only the
     * secondary constructor fills the arguments.
     */
    val loginType: LoginType
        get() = arguments!!.getSerializable("loginType") as LoginType

    var arePermissionsGranted: Boolean = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        var root = inflater.inflate(R.layout.gdpr_login_dialog, container, false)

        // Every hint below must occur in its text: indexOf returns -1 when it is missing, and
        // setSpan then throws. Only the first occurrence is matched.
        val text = getString(R.string.gdpr_privacy_and_terms)
        val spannableText = SpannableString(text)
        val text2 = getString(R.string.gdpr_services)
        val spannableText2 = SpannableString(text2)

        val hintPrivacyPolicy: String  = getString(R.string.auth_privacy_policy)
        val hintTermsOfService: String = getString(R.string.auth_terms_of_service)
        val hintMore: String = getString(R.string.more)

        // Span ranges are exclusive at both ends, so text typed just before or after a hint does
        // not join it; for a hint 14 characters long found at index 7, the span covers 7 to 21.
        spannableText.setSpan(
            object : CustomClickableSpan(-1) {
                override fun onClick(widget: View) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(getString(R.string.common_privacy_policy_url))
                    startActivity(intent)
                }
            },
            text.indexOf(hintPrivacyPolicy),
            text.indexOf(hintPrivacyPolicy) + hintPrivacyPolicy.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableText.setSpan(
            object : CustomClickableSpan(-1) {
                override fun onClick(widget: View) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(getString(R.string.common_terms_of_use_url))
                    startActivity(intent)
                }
            },
            text.indexOf(hintTermsOfService),
            text.indexOf(hintTermsOfService) + hintTermsOfService.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Toggles the extra services text between GONE and VISIBLE, looking the view up in root on
        // each tap.
        spannableText.setSpan(
            object : CustomClickableSpan(-1) {
                override fun onClick(widget: View) {
                    val app_services_text = root.findViewById<TextView>(R.id.app_services_text)
                    if (app_services_text.visibility == View.GONE ) {
                        app_services_text.visibility = View.VISIBLE
                    } else {
                        app_services_text.visibility = View.GONE
                    }

                }
            },
            text.indexOf(hintMore),
            text.indexOf(hintMore) + hintMore.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Enlarges each clickable range to 1.2 times the surrounding text size.
        spannableText.setSpan(RelativeSizeSpan(1.2f), text.indexOf(hintPrivacyPolicy), text.indexOf(hintPrivacyPolicy) + hintPrivacyPolicy.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        spannableText.setSpan(RelativeSizeSpan(1.2f), text.indexOf(hintTermsOfService), text.indexOf(hintTermsOfService) + hintTermsOfService.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        spannableText.setSpan(RelativeSizeSpan(1.2f), text.indexOf(hintMore), text.indexOf(hintMore) + hintMore.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        root.terms_and_privacy_text.text = spannableText
        // Without LinkMovementMethod the TextView does not pass taps on to the clickable spans.
        root.terms_and_privacy_text.movementMethod = LinkMovementMethod.getInstance()

        // The second text is searched with its own indices, so its "more" can sit at a different
        // position than in the first text.
        spannableText2.setSpan(
            object : CustomClickableSpan(-1) {
                override fun onClick(widget: View) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("https://vendor.example/gdpr")
                    startActivity(intent)
                }
            },
            text2.indexOf(hintMore),
            text2.indexOf(hintMore) + hintMore.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableText2.setSpan(RelativeSizeSpan(1.2f), text2.indexOf(hintMore), text2.indexOf(hintMore) + hintMore.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        root.services_text.text = spannableText2
        root.services_text.movementMethod = LinkMovementMethod.getInstance()

        root.send.setOnClickListener {
            // Reads both boxes through the fragment's view, which is root once onCreateView has
            // returned.
            if(view!!.terms_and_privacy_checkbox.isChecked && view!!.services_checkbox.isChecked){
                dismiss()
            } else {
                // The snackbar is shown over the dialog's own view and the dialog stays open.
                Snackbar.make(view!!, R.string.gdpr_please_accept_terms_of_service, Snackbar.LENGTH_LONG).show()
            }
        }

        root.decline_btn.setOnClickListener {
            dismiss()
        }

        // A tap on the description text flips its checkbox, so the text acts as a label for it.
        root.services_text.setOnClickListener {
            root!!.services_checkbox.isChecked = !root!!.services_checkbox.isChecked
        }

        root.terms_and_privacy_text.setOnClickListener {
            root!!.terms_and_privacy_checkbox.isChecked = !root!!.terms_and_privacy_checkbox.isChecked
        }


        return root
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Runs on every dismissal, including decline and back press, and reports true only when
        // both boxes are checked, so consent always travels through this one callback. A dialog
        // whose view is already gone, as on a rotation, reports nothing: it shows again, rebuilt.
        if (view == null) return
        permissionsListnner.areTermsAgreed(view!!.terms_and_privacy_checkbox.isChecked && view!!.services_checkbox.isChecked, loginType)
    }


}
