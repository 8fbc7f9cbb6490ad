/*
 * Runs a map-file search for one location and publishes the hits through LiveData. search launches
 * on the main scope, fetches and parses the JSON on the IO dispatcher, then stores the list back
 * on the main thread. searchRunning blocks overlapping calls, and searchDone blocks every later
 * call once a run completes, even a run that found nothing.
 */
package com.miberen.mapapp

import util.HttpClient
import util.Logger
import util.NumberFormatter

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Aggregates a list of results.
 */
class SearchViewModel : ViewModel() {

    /**
     * Set only when a run yields at least one entry. Until then it holds null, and an empty run
     * leaves the value unchanged.
     */
    val results = MutableLiveData<ArrayList<MFSearchResult>>()

    private var searchDone = false
    private var searchRunning = false

    private val httpClient = HttpClient()

    /** Cancelled when the view model is cleared; a failed search leaves it to the next one. */
    private val uiScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onCleared() = uiScope.cancel()

    fun search(lat: Double, lon: Double) {
        if (searchDone || searchRunning) return
        searchRunning = true

        // A failed search is logged and ends the run without setting searchDone, so a later call
        // searches again.
        uiScope.launch(CoroutineExceptionHandler { _, e -> Logger.i(e); searchRunning = false }) {
            val result = withContext(Dispatchers.IO) {
                val list = ArrayList<MFSearchResult>()
                val url = "https://mapfiles.example/mfi/searchMFM?lat=${NumberFormatter.format(lat)}&lon=${NumberFormatter.format(lon)}"
                // A null body leaves the list empty, so results is not updated but the run still
                // counts as done.
                val body = httpClient[url].body()
                if (body != null) {
                    val jBody = JSONObject(body)
                    // A malformed body or a missing "results" array throws JSONException. This
                    // leaves withContext and reaches the exception handler, so searchDone stays
                    // false.
                    val jArray = jBody.getJSONArray("results")
                    val len = jArray.length()
                    for (i in 0 until len) {
                        // Entries that fromJson rejects are dropped one by one, so a bad entry
                        // does not discard the rest.
                        val item = MFSearchResult.fromJson(jArray.getJSONObject(i))
                        item?.let { list.add(it) }
                    }
                }
                list
            }
            if (result.isNotEmpty()) {
                // This runs on the main dispatcher again after withContext returns, which is where
                // LiveData's value setter must be called.
                results.value = result
            }
            searchDone = true
            searchRunning = false
        }
    }
}
