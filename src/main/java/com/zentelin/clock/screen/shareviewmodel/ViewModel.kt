/*
 * Keeps a set of alarm-form values as MutableLiveData fields and seeds each one with a default
 * when the instance is created, so every holder of the same instance observes and edits the same
 * values.
 */
package com.zentelin.clock.screen.shareviewmodel

import androidx.lifecycle.MutableLiveData

class ViewModel : androidx.lifecycle.ViewModel() {
	val times = MutableLiveData<Int>()
	val minsSnoozes = MutableLiveData<Int>()
	val ringTonesUris = MutableLiveData<String>()
	val ringTitles = MutableLiveData<String>()
	
	val randomEarlyRing = MutableLiveData<String>()
	val checkVibrates = MutableLiveData<Boolean>()
	val labels = MutableLiveData<String>()
	
	val repeatAlarm = MutableLiveData<Int>()
	val repeatOnes = MutableLiveData<Boolean>()
	val days = MutableLiveData<Int>()
	
	val volume = MutableLiveData<Int>()
	val textRepeats = MutableLiveData<String>()
	val mathChallenge = MutableLiveData<Int>()
	val isBedtime = MutableLiveData<Boolean>()
	val checkads = MutableLiveData<Int>()
	val textTitle = MutableLiveData<String>()
	val textLabel = MutableLiveData<String>()
	val randomBefore = MutableLiveData<Boolean>()
	
	/**
	 * postValue hands each default to the main thread instead of setting it at once, so reading
	 * value right after construction can still return null until those posts have run.
	 */
	init {
		times.postValue(12*60 + 30)
		minsSnoozes.postValue(10)
		ringTonesUris.postValue("")
		ringTitles.postValue("Default")
		randomEarlyRing.postValue("0")
		checkVibrates.postValue(true)
		labels.postValue("Alarm")
		repeatAlarm.postValue(127)
		repeatOnes.postValue(true)
		days.postValue(0)
		volume.postValue(100)
		textRepeats.postValue("")
		mathChallenge.postValue(0)
		isBedtime.postValue(false)
		textTitle.postValue("Add Alarm")
		textLabel.postValue("Label")
		randomBefore.postValue(true)
		checkads.postValue(0)
	}
}
