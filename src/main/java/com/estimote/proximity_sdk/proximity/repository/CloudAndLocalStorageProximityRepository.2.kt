package com.estimote.proximity_sdk.proximity.repository
