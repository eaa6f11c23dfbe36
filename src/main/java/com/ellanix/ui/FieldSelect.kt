/*
 * Loads the list of fields from the API once, when this screen first composes, and shows each
 * field as a tappable cell. Tapping a cell fetches that field's GPS points and puts them into the
 * shared geoModel.gpses list. It then saves the field code, name and points as JSON in
 * Engine.prefs, records the selection on Engine and navigates to routeName if one was given. A
 * missing apiService, a failed response or a thrown exception goes to Engine.showMsg instead of
 * changing the list. fieldState links the initial load and the click handlers, which read it by
 * index.
 */
package com.ellanix.ui

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.google.gson.Gson
import com.ellanix.Engine
import com.ellanix.Field
import com.ellanix.GeofenceViewModel
import com.ellanix.workon_worker_new1.R
import com.ellanix.workon_worker_new1.ui.theme.typography
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun FieldSelect( modifier: Modifier = Modifier, routeName: String? = null, geoModel: GeofenceViewModel ) {
    // Kept across recompositions; it starts empty, so no list is shown until the fetch fills it.
    val fieldState = remember { mutableStateOf<List<Field>>(emptyList()) }
    val coroutineScope = rememberCoroutineScope()
    // Keyed on Unit, the fetch runs once when FieldSelect enters composition, not again on
    // recomposition.
    LaunchedEffect(Unit) {
        coroutineScope.launch {
            try {
                val apiService = Engine.apiService ?: run {
                    Engine.showMsg( "API 서비스 없음" )
                    return@launch
                }
                val response = apiService.getFields()
                if (response.isSuccessful) {
                    Log.d( "FieldSelect", "Fetched Fields: ${response.body()?.data}" )
                    // A successful response whose data is null sets an empty list, which keeps the
                    // list hidden; a null body leaves the current list unchanged.
                    response.body()?.let { fieldState.value = it.data ?: emptyList() }
                } else {
                    // On an unsuccessful response the field list keeps its previous value.
                    Engine.showMsg( response.message() )
                }
            } catch (e: Exception) {
                Engine.showMsg( e.localizedMessage.toString() )
            }
        }
    }
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(color = Color.White),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start ) {
        Image(
            painter = painterResource( id = R.drawable.ci ),
            contentDescription = null,
            modifier = Modifier
                .padding(16.dp)
                .width(180.dp)
                .height(50.dp),
            contentScale = ContentScale.Fit
        )
        Spacer(modifier = Modifier.height(22.dp))
        Text(  text = "현장을 선택해 주세요.",
            style = typography.titleMedium,
            modifier = Modifier.padding(horizontal = 16.dp) )
        // The LazyColumn and its scroll state are created only once at least one field has been
        // loaded.
        if (fieldState.value.isNotEmpty()) {
            val listState = rememberLazyListState()
            LazyColumn(
                state = listState,
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Cells are addressed by index into fieldState.value, and each click reads the
                // list as it is at click time; for example, tapping index 2 uses the third field's
                // code and name.
                items(fieldState.value.size) { index ->
                    FieldCell(
                        fieldName = fieldState.value[index].field_name,
                        onClick = {
                            coroutineScope.launch {
                                try {
                                    // Same guard as the initial load: with no API service, a
                                    // message is shown and no request is sent.
                                    val apiService = Engine.apiService ?: run {
                                        Engine.showMsg( "API 서비스 없음" )
                                        return@launch
                                    }
                                    val gpsesResponse = apiService.getGpses( fieldState.value[index].field_code )
                                    if (gpsesResponse.isSuccessful) {
                                        Log.d( "FIELD_SELECT", "Fetched Fields GPSes: ${gpsesResponse.body()?.data}" )
                                        // A successful response without a body ends the handler
                                        // without touching geoModel, prefs, the selected field or
                                        // navigation.
                                        val body = gpsesResponse.body() ?: return@launch
                                        val gpsList = body.data ?: emptyList()
                                        // The list update and the preference write run on the IO
                                        // dispatcher, and the code after this block waits for them
                                        // to finish.
                                        withContext(Dispatchers.IO) {

                                            val gson = Gson()
                                            val gpsesJson: String

                                            // The chosen field's points replace any earlier
                                            // field's, and the saved GPSES JSON holds only them.
                                            geoModel.gpses.clear()
                                            geoModel.gpses.addAll( gpsList )
                                            gpsesJson = gson.toJson( geoModel.gpses )
                                            // If prefs is null, the points are already in
                                            // geoModel.gpses but nothing is saved; only this block
                                            // ends, so the selection and navigation below still
                                            // run.
                                            val prefs = Engine.prefs ?: return@withContext
                                            prefs.edit().apply {
                                                putString( "FIELD_CODE", fieldState.value[index].field_code )
                                                putString( "FIELD_NAME", fieldState.value[index].field_name )
                                                putString( "GPSES", gpsesJson )
                                                commit()
                                                apply()
                                            }
                                        }
                                        // These are set only after a successful GPS request, so a
                                        // failed request leaves the previous selection in place.
                                        Engine.selectedField     = fieldState.value[index].field_name
                                        Engine.selectedFieldCode = fieldState.value[index].field_code
                                        // With routeName null, the selection is stored but the
                                        // screen stays where it is.
                                        if (routeName != null) {
                                            Log.d( "FIELD_SELECT", "FieldSelect: $routeName" )
                                            Engine.activity?.navController?.navigate( routeName )
                                        }
                                    } else {
                                        Engine.showMsg( gpsesResponse.message() )
                                    }
                                } catch (e: Exception) {
                                    // An exception from the request or the save step shows its
                                    // message; any state changed before the throw stays changed.
                                    Engine.showMsg( e.localizedMessage.toString() )
                                }
                            }

                        }
                    )
                }

            }
        }
    }
}
