-- Stand-in for the mediation server's bidding script (served by AdRoutes at /sdk-config/lua_script).
-- Ranks the ads it is given by price: the best select_count win at the next best price, the rest
-- lose to the best price.
function bid(params)
  local ads = {}
  for _, ad in ipairs(params.ad_infos or {}) do ads[#ads + 1] = ad end
  table.sort(ads, function(a, b) return (a.price or 0) > (b.price or 0) end)
  local n = params.select_count or 1
  local out = {}
  for i, ad in ipairs(ads) do
    if i <= n then
      local next_ad = ads[n + 1]
      out[#out + 1] = { ad_track_id = ad.ad_track_id, price = ad.price or 0, is_win = true,
                        second_price = next_ad and next_ad.price or 0 }
    else
      out[#out + 1] = { ad_track_id = ad.ad_track_id, price = ad.price or 0, is_win = false,
                        win_price = ads[1].price or 0 }
    end
  end
  return { win_loss_list = out, debug_info = "ranked " .. #ads .. " ads, " .. math.min(n, #ads) .. " win" }
end
