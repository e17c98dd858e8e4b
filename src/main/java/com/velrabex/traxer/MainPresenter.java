package com.velrabex.traxer;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

/**
 * Runs the trips: BluetoothConnectionMonitor starts and stops them, DistanceUpdater feeds the
 * miles, and the finished trip goes to the trip log. The model holds the state, and the one
 * registered view, if any, follows it.
 */
public class MainPresenter implements IMainPresenter, ITripListener, DistanceListener {
    private static final String TAG = "MainPresenter";

    private Context context;
    private MainModel model;
    private DistanceUpdater distanceUpdater;
    private StatusNotification notification;
    private TripLogDatabase tripLog;
    private TripDescriptionsModel descriptions;
    private LicenseService licenseService;
    private PlayStoreLicenseService playStoreService;
    private AnalyticsEventLogger logger;
    private ICurrentTripView view;
    private TripModel trip;

    public MainPresenter(Context context, MainModel model, DistanceUpdater distanceUpdater,
            StatusNotification notification, TripLogDatabase tripLog, TripDescriptionsModel descriptions,
            LicenseService licenseService, PlayStoreLicenseService playStoreService, AnalyticsEventLogger logger) {
        this.context = context;
        this.model = model;
        this.distanceUpdater = distanceUpdater;
        this.notification = notification;
        this.tripLog = tripLog;
        this.descriptions = descriptions;
        this.licenseService = licenseService;
        this.playStoreService = playStoreService;
        this.logger = logger;
        distanceUpdater.registerListener(this);
    }

    @Override
    public void registerMainView(ICurrentTripView mainView) {
        view = mainView;
        initializeView();
    }

    @Override
    public void unRegisterMainView() {
        view = null;
    }

    @Override
    public void initializeView() {
        if (view == null) {
            return;
        }
        if (model.getRunState() == MainModel.RunState.Started) {
            view.setRunStateStarted(model.getTripStartRealTime());
        } else {
            view.setRunStateStopped(model.getTripDurationRealTime());
        }
        showTravelModeOnView();
        view.updateDistance(model.getDistance());
        view.setTrialModeActive(licenseService.getLicenseState() == LicenseState.TrialActive);
    }

    @Override
    public void startTrip() {
        if (model.getRunState() != MainModel.RunState.Stopped) {
            return;
        }
        Log.d(TAG, "startTrip");
        model.setRunState(MainModel.RunState.Started);
        model.setTripStartRealTime(SystemClock.elapsedRealtime());
        model.setDistance(0);
        trip = new TripModel();
        trip.start();
        distanceUpdater.start();
        showTravelMode();
        if (view != null) {
            view.setRunStateStarted(model.getTripStartRealTime());
            view.updateDistance(0);
        }
    }

    @Override
    public void onDistanceUpdate(double distanceMiles, double latitude, double longitude) {
        model.setDistance(distanceMiles);
        // The first fix of a trip is where it started, and the latest is where it ends.
        LocationModel location = new LocationModel(context, latitude, longitude);
        if (trip.getStartLocation() == null) {
            trip.setStartLocation(location);
        }
        trip.setEndLocation(location);
        if (view != null) {
            view.updateDistance(distanceMiles);
        }
    }

    @Override
    public void stopTrip() {
        if (model.getRunState() != MainModel.RunState.Started) {
            return;
        }
        Log.d(TAG, "stopTrip");
        double miles = distanceUpdater.stop();
        trip.stop();
        trip.setDistance(miles);
        trip.setPurpose(model.getTravelMode());
        trip.setDescription(descriptions.getSelectedItem());
        tripLog.save(trip);
        logger.logTripComplete();
        model.setRunState(MainModel.RunState.Stopped);
        model.setDistance(miles);
        model.setTripDurationRealTime(SystemClock.elapsedRealtime() - model.getTripStartRealTime());
        notification.setInactive();
        if (view != null) {
            view.setRunStateStopped(model.getTripDurationRealTime());
        }
    }

    @Override
    public void setTravelModeToPersonal() {
        setTravelMode(TravelMode.Personal);
    }

    @Override
    public void setTravelModeToBusiness() {
        setTravelMode(TravelMode.Business);
    }

    private void setTravelMode(TravelMode travelMode) {
        model.setTravelMode(travelMode);
        showTravelMode();
        if (view != null) {
            showTravelModeOnView();
        }
    }

    @Override
    public void attemptPurchase() {
        logger.buyNowFromBanner();
        playStoreService.purchase(view.getActivity(), new PlayStoreLicenseService.PurchaseFinishedListener() {
            @Override
            public void purchaseFinished(Boolean purchased) {
                Log.d(TAG, "attemptPurchase: purchase finished: " + purchased);
                if (purchased) {
                    licenseService.setPurchased();
                    logger.appPurchasedFromBanner();
                    if (view != null) {
                        view.setTrialModeActive(false);
                    }
                }
            }
        });
    }

    /**
     * Only a purchase is erased; a trial that is active or expired is left as it is.
     */
    @Override
    public void unPurchase() {
        if (licenseService.getLicenseState() == LicenseState.Purchased) {
            licenseService.reset();
            if (view != null) {
                view.setTrialModeActive(true);
            }
        }
    }

    private void showTravelModeOnView() {
        if (model.getTravelMode() == TravelMode.Business) {
            view.setTravelModeBusiness();
        } else {
            view.setTravelModePersonal();
        }
    }

    /**
     * While a trip runs the notification shows its travel mode.
     */
    private void showTravelMode() {
        if (model.getRunState() != MainModel.RunState.Started) {
            return;
        }
        if (model.getTravelMode() == TravelMode.Business) {
            notification.setBusinessMode();
        } else {
            notification.setPersonalMode();
        }
    }
}
