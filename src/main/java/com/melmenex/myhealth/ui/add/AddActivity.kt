package com.melmenex.myhealth.ui.add

import android.os.Bundle
import app.add.AddFragment
import com.melmenex.myhealth.ui.base.BaseActivity
import com.centivo.participant.R

class AddActivity : BaseActivity() {

    companion object

    /**
     * Lazy, so the instance assigned to fragment is the same one put in the container.
     */
    private val addFragment by lazy { AddFragment() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        fragment = addFragment
        isVertical = true

        setContentView(R.layout.activity_add)

        // Its only fragment is the screen itself, kept off the back stack: back closes the activity.
        supportFragmentManager.beginTransaction().replace(R.id.container, addFragment).commit()
    }
}
