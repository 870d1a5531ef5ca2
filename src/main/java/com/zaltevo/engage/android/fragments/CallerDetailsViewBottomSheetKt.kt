package com.zaltevo.engage.android.fragments

private const val REQUEST_WRITE_CONTACT_PERMISSION_CODE = 1
