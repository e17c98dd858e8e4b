package com.velrabex.traxer;

/**
 * Presenter behind the current-trip view. It holds a single view, and unRegisterMainView takes no
 * argument, so it clears whichever view is registered. CurrentTripView registers on connect and on
 * start, and unregisters on stop.
 */
public interface IMainPresenter {

    /*
    Initializes the view with necessary data from the model
     */
    public void initializeView();

    /*
    Starts a trip. Note that implementing classes of this interface will be responsible for
    ensuring that the model has updated and the view has received the newest model data and will
    update accordingly.
     */
    public void startTrip();

    /*
    Stops a trip. Note that implementing classes of this interface will be responsible for
    ensuring that the model has updated and the view has received the newest model data and will
    update accordingly.
     */
    public void stopTrip();

    /*
    Set the travel mode to Personal. Note that implementing classes of this interface will be
    responsible for ensuring that the model has updated and the view has received the newest model
    data and will update accordingly.
     */
    public void setTravelModeToPersonal();

    /*
    Set the travel mode to Business. Note that implementing classes of this interface will be
    responsible for ensuring that the model has updated and the view has received the newest model
    data and will update accordingly.
     */
    public void setTravelModeToBusiness();

    /**
     * Registers the single view to be associated with this presenter.
     */
    public void registerMainView(ICurrentTripView mainView);

    /**
     * Unregisters the view from the presenter.
     */
    public void unRegisterMainView();

    /**
     * Attempt to purchase the app for unlimited use.
     */
    public void attemptPurchase();

    /**
     * Erase the purchase.
     */
    public void unPurchase();
}
